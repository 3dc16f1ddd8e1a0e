/*
 * Pairs an id with an index as a value key. equals and hashCode both treat a null field as
 * matching only another null, so the key works in hash-based maps, and the Parcelable methods let
 * it pass through Android bundles.
 */
package br.com.syvinix.controller.key;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Chave formada por um id e um índice.
 */
public class IndiceKey implements Parcelable {
    private Long id;
    private Integer indice;

    public IndiceKey(Long id, Integer indice) {
        this.id = id;
        this.indice = indice;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: id 2 and indice 3 give 31*1+2 = 33, then 31*33+3 = 1026; a null field adds 0
        // instead.
        result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
        result = prime * result + ((this.indice == null) ? 0 : this.indice.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        IndiceKey that = (IndiceKey) o;
        if (this.id == null) {
            if (that.id != null)
                return false;
        }
        else if (!this.id.equals(that.id))
            return false;
        if (this.indice == null) {
            if (that.indice != null)
                return false;
        }
        else if (!this.indice.equals(that.indice))
            return false;

        return true;
    }

    public static final Parcelable.Creator<IndiceKey> CREATOR = new Parcelable.Creator<IndiceKey>() {

        @Override
        public IndiceKey[] newArray(int n) {
            return new IndiceKey[n];
        }

        @Override
        public IndiceKey createFromParcel(Parcel p) {
            // Reads the long, then the int, in the order writeToParcel writes them; changing one
            // order without the other mixes up the fields.
            Long id = p.readLong();
            Integer indice = p.readInt();

            return new IndiceKey(id, indice);
        }
    };

    @Override
    public int describeContents() {
        // Only plain fields are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both fields are unboxed here, so they must be non-null when the key is parceled.
        dest.writeLong(this.id);
        dest.writeInt(this.indice);
    }
}
