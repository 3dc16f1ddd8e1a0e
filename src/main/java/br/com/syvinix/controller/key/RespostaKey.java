/*
 * Keys one answer by item id, group index, item index and product id. Two keys with the same item
 * but a different group index, item index or product are therefore distinct. equals and hashCode
 * use all four fields, and the Parcelable methods write and read them in a fixed order so the key
 * survives an Android bundle.
 */
package br.com.syvinix.controller.key;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Utilizado para identificar a resposta do formulário.
 */
public class RespostaKey implements Parcelable {
    public Long itemId;
    public Integer indiceGrupo;
    public Integer indiceItem;
    public Long produtoId;

    public RespostaKey(Long itemId, Integer indiceGrupo, Integer indiceItem, Long produtoId) {
        this.itemId = itemId;
        this.indiceGrupo = indiceGrupo;
        this.indiceItem = indiceItem;
        this.produtoId = produtoId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class check keeps equality symmetric with any subclass.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RespostaKey that = (RespostaKey) o;
        if (!itemId.equals(that.itemId)) {
            return false;
        }
        if (!indiceGrupo.equals(that.indiceGrupo)) {
            return false;
        }
        if (!indiceItem.equals(that.indiceItem)) {
            return false;
        }

        return produtoId.equals(that.produtoId);
    }

    @Override
    public int hashCode() {
        // Example: itemId 5, indiceGrupo 0, indiceItem 1 and produtoId 7 give 5, then 155, then
        // 4806, then 148993.
        int result = itemId.hashCode();
        result = 31 * result + indiceGrupo.hashCode();
        result = 31 * result + indiceItem.hashCode();
        result = 31 * result + produtoId.hashCode();

        return result;
    }

    @Override
    public int describeContents() {
        // Only plain fields are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes long, int, int, long; createFromParcel reads in the same order. Each field is
        // unboxed, so all four must be non-null.
        dest.writeLong(this.itemId);
        dest.writeInt(this.indiceGrupo);
        dest.writeInt(this.indiceItem);
        dest.writeLong(this.produtoId);
    }

    public static final Parcelable.Creator<RespostaKey> CREATOR = new Parcelable.Creator<RespostaKey>() {
        @Override
        public RespostaKey[] newArray(int n) {
            return new RespostaKey[n];
        }

        @Override
        public RespostaKey createFromParcel(Parcel p) {
            Long itemId = p.readLong();
            Integer indiceGrupo = p.readInt();
            Integer indiceItem = p.readInt();
            Long produtoId = p.readLong();

            return new RespostaKey(itemId, indiceGrupo, indiceItem, produtoId);
        }
    };
}
