/*
 * Implements AbstractParcel on an android.os.Parcel, where each field is framed by a size int and
 * a field id int ahead of its value. startField reserves the size slot and records its position,
 * and closeField later moves back to fill in the size. On reading, hasField walks headers from
 * readPos, using each size to jump to the next field until it finds the requested id or passes it.
 * Sub-parcels share the same Parcel and caches and only narrow the window between startOffset and
 * endOffset.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import app.util.StringConcat;

import java.lang.reflect.Method;

import androidx.collection.ArrayMap;

public class ParcelImpl extends AbstractParcel {

    /**
     * Field id to the data position of that field's size slot.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    public final Parcel parcel;
    public final int startOffset;
    public final int endOffset;
    public final String prefix;
    /**
     * -1 means no field is open, so closeField does nothing.
     */
    public int currentField = -1;
    /**
     * Data position of the next unread field header.
     */
    public int readPos = 0;
    /**
     * Id from the header read last; -1 before any header is read.
     */
    public int readFieldId = -1;

    public ParcelImpl(Parcel parcel) {
        // The window runs from the current position to the data size, with fresh caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    public ParcelImpl(Parcel parcel, int start, int end, String prefix,
            ArrayMap<String, Method> readCache,
            ArrayMap<String, Method> writeCache,
            ArrayMap<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.parcel = parcel;
        this.startOffset = start;
        this.endOffset = end;
        this.readPos = this.startOffset;
        this.prefix = prefix;
    }

    @Override
    public void writeInt(int val) {
        parcel.writeInt(val);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        parcel.writeParcelable(p, 0);
    }

    @Override
    public void writeString(String val) {
        parcel.writeString(val);
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        //noinspection ConstantConditions,unchecked
        return parcel.readParcelable(ParcelImpl.class.getClassLoader());
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public void startField(int fieldId) {
        // Closing first patches the previous field's size before a new header begins.
        closeField();
        currentField = fieldId;
        offsets.put(currentField, parcel.dataPosition());

        // Skip field size as an integer (will be written in closeField).
        parcel.writeInt(0);

        // Write field id.
        parcel.writeInt(fieldId);
    }

    @Override
    public void writeBoolean(boolean val) {
        // readBoolean treats any nonzero int as true.
        parcel.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] arr) {
        // Parcel.writeByteArray also records its own length, so a non-null array carries the
        // length twice; readByteArray reads the first copy to size its buffer, and -1 marks null.
        if (arr != null) {
            parcel.writeInt(arr.length);
            parcel.writeByteArray(arr);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeCharSequence(CharSequence val) {
        TextUtils.writeToParcel(val, parcel, 0);
    }

    @Override
    public void closeField() {
        if (currentField >= 0) {
            int offset = offsets.get(currentField);

            // Write field size.
            int pos = parcel.dataPosition();
            parcel.setDataPosition(offset);
            // The size includes the 8-byte header: a field started at 100 holding one int ends at
            // 112, giving 12, so readPos plus size in hasField lands on the next header.
            parcel.writeInt(pos - offset);

            // Return to the end (for additional fields).
            parcel.setDataPosition(pos);
        }
    }

    @Override
    public AbstractParcel createSubParcel() {
        // The sub-parcel starts at the current write position; its end is endOffset until
        // something has been read, then readPos.
        return new ParcelImpl(parcel, parcel.dataPosition(), readPos == startOffset ? endOffset
                : readPos, StringConcat.concat(new StringBuilder(), prefix, ""), readMethodCache, writeMethodCache, parcelizerCache);
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int length = parcel.readInt();
        if (length < 0) {
            return null;
        } else {
            byte[] bytes = new byte[length];
            parcel.readByteArray(bytes);
            return bytes;
        }
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public boolean hasField(int fieldId) {
        // Ids are compared as decimal strings, so 10 sorts before 2.
        while (this.readPos < endOffset) {
            if (this.readFieldId == fieldId) {
                return true;
            } else if (String.valueOf(this.readFieldId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            } else {
                // After the size and id are read, the parcel sits at this field's value, so a
                // match on the next pass can be read directly.
                parcel.setDataPosition(this.readPos);

                int size = parcel.readInt();
                this.readFieldId = parcel.readInt();
                this.readPos += size;
            }
        }
        // The last header read may still match after the window has been walked.
        return this.readFieldId == fieldId;
    }
}
