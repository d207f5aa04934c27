/*
 * Byte sequence backed by a whole byte array starting at offset zero. Byte reads index the array
 * directly, substrings become bounded views over the same array, and equality compares bytes one
 * by one after cheaper size and cached-hash checks.
 */
package unnamed;

public class ByteArrayString extends ByteSequence {
    public final byte[] bytes;

    /**
     * A null array is rejected with a NullPointerException; the given array is stored as is, not
     * copied.
     */
    public ByteArrayString(byte[] bytes2) {
        if (bytes2 == null) {
            throw null;
        }
        this.bytes = bytes2;
    }

    @Override
    public byte byteAt(int index) {
        return this.bytes[index];
    }

    @Override
    public byte internalByteAt(int index) {
        return this.bytes[index];
    }

    @Override
    public int size() {
        return this.bytes.length;
    }

    /**
     * Always zero here; substring and equals add it to every index they compute.
     */
    public int getOffset() {
        return 0;
    }

    @Override
    public final ByteSequence substring(int beginIndex, int endIndex) {
        int endIndex2 = ByteSequence.checkRange(beginIndex, endIndex, size());
        // A zero result from checkRange returns the shared EMPTY sequence instead of building a
        // view.
        if (endIndex2 == 0) {
            return ByteSequence.EMPTY;
        }
        return new BoundedByteSequence(this.bytes, getOffset() + beginIndex, endIndex2);
    }

    @Override
    public final boolean equals(Object other) {
        boolean equal = true;
        if (other == this) {
            return true;
        }
        if (!(other instanceof ByteSequence)) {
            return false;
        }
        if (size() != ((ByteSequence) other).size()) {
            return false;
        }
        // Sizes are already equal, so zero means both are empty and equal without reading any
        // byte.
        if (size() == 0) {
            return true;
        }
        if (other instanceof ByteArrayString) {
            ByteArrayString byteArrayString = (ByteArrayString) other;
            // A stored hash of zero is treated as not yet computed; only two nonzero hashes that
            // differ prove the sequences unequal.
            int storedHash = this.hash;
            int otherStoredHash = byteArrayString.hash;
            if (storedHash != 0 && otherStoredHash != 0 && storedHash != otherStoredHash) {
                return false;
            }
            int length = size();
            if (length > byteArrayString.size()) {
                int currentSize = size();
                String message = new StringBuilder(40).append("Length too large: ").append(length).append(currentSize).toString();
                throw new IllegalArgumentException(message);
            }
            if (length > byteArrayString.size()) {
                String message = StringUtil.concat(59, "Ran off end of other: 0, ", length, ", ", byteArrayString.size());
                throw new IllegalArgumentException(message);
            }
            byte[] thisBytes = this.bytes;
            byte[] otherBytes = byteArrayString.bytes;
            int limit = getOffset() + length;
            int thisIndex = getOffset();
            int otherIndex = byteArrayString.getOffset();
            // Walks both arrays in step from their own offsets; the first differing byte sets the
            // result to false and stops the loop.
            while (thisIndex < limit) {
                if (thisBytes[thisIndex] != otherBytes[otherIndex]) {
                    equal = false;
                    break;
                }
                thisIndex++;
                otherIndex++;
            }
            return equal;
        }
        // Any other kind of sequence decides through its own equals, with this one as the
        // argument.
        return other.equals(this);
    }
}
