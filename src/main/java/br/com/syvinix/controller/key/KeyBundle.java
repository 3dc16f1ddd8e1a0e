/*
 * Identifies one item slot by its group, item and product ids, the two sequences and the two
 * indices; all seven fields take part in equality, hashing and parceling. equals and hashCode call
 * methods on every field, so all seven must be set before a bundle is compared, hashed or written.
 * The floats compare with Float.equals, which treats NaN as equal to NaN and tells 0.0f apart from
 * -0.0f.
 */
package br.com.syvinix.controller.key;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Chave composta por grupo, item, produto, sequências e índices.
 */
public class KeyBundle implements Parcelable {
    public Long grupoId;
    public Long itemId;
    public Long produtoId;
    public Float sequenciaGrupo;
    public Float sequenciaItem;
    public Integer indiceGrupo;
    public Integer indiceItem;

    public KeyBundle(Long grupoId, Long itemId, Long produtoId, Float sequenciaGrupo, Float sequenciaItem, Integer indiceGrupo, Integer indiceItem) {
        this.grupoId = grupoId;
        this.itemId = itemId;
        this.produtoId = produtoId;
        this.sequenciaGrupo = sequenciaGrupo;
        this.sequenciaItem = sequenciaItem;
        this.indiceGrupo = indiceGrupo;
        this.indiceItem = indiceItem;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requiring the exact class keeps equals symmetric, so a subclass instance never equals a
        // plain KeyBundle.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        KeyBundle tuple = (KeyBundle) o;

        if (!grupoId.equals(tuple.grupoId)) return false;
        if (!itemId.equals(tuple.itemId)) return false;
        if (!produtoId.equals(tuple.produtoId)) return false;
        if (!sequenciaGrupo.equals(tuple.sequenciaGrupo)) return false;
        if (!sequenciaItem.equals(tuple.sequenciaItem)) return false;
        if (!indiceGrupo.equals(tuple.indiceGrupo)) return false;
        return indiceItem.equals(tuple.indiceItem);
    }

    @Override
    public int hashCode() {
        // Folds the seven field hashes in declaration order with the multiplier 31. It uses the
        // same fields as equals, so equal bundles hash alike.
        int result = grupoId.hashCode();
        result = 31 * result + itemId.hashCode();
        result = 31 * result + produtoId.hashCode();
        result = 31 * result + sequenciaGrupo.hashCode();
        result = 31 * result + sequenciaItem.hashCode();
        result = 31 * result + indiceGrupo.hashCode();
        result = 31 * result + indiceItem.hashCode();

        return result;
    }

    @Override
    public int describeContents() {
        // Only plain fields are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes three longs, two floats and two ints; createFromParcel must read them back in
        // exactly this order.
        dest.writeLong(this.grupoId);
        dest.writeLong(this.itemId);
        dest.writeLong(this.produtoId);
        dest.writeFloat(this.sequenciaGrupo);
        dest.writeFloat(this.sequenciaItem);
        dest.writeInt(this.indiceGrupo);
        dest.writeInt(this.indiceItem);
    }

    public static final Parcelable.Creator<KeyBundle> CREATOR = new Parcelable.Creator<KeyBundle>() {

        @Override
        public KeyBundle[] newArray(int n) {
            return new KeyBundle[n];
        }

        @Override
        public KeyBundle createFromParcel(Parcel p) {
            // Reads the fields in the order writeToParcel wrote them and boxes each primitive
            // again, so a restored bundle equals the one that was written.
            Long grupoId = p.readLong();
            Long itemId = p.readLong();
            Long produtoId = p.readLong();
            Float sequenciaGrupo = p.readFloat();
            Float sequenciaItem = p.readFloat();
            Integer indiceGrupo = p.readInt();
            Integer indiceItem = p.readInt();

            return new KeyBundle(grupoId, itemId, produtoId, sequenciaGrupo, sequenciaItem, indiceGrupo, indiceItem);
        }
    };
}
