/*
 * Tests the ParcelImpl round trip of versioned parcelables: an Item goes in through
 * writeVersionedParcelable and comes back out through readVersionedParcelable. ItemParcelizer,
 * below, gives the static write and read that number each field. The reader checks each field with
 * hasField or passes a default, so fields that were never written keep a default. Bare has no
 * parcelizer and must be refused.
 */
package parcel;

import static org.junit.Assert.*;

import android.graphics.Rect;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelImplTest {
    /**
     * There is one field for each kind of value the parcel writes: int, String, byte array,
     * CharSequence, boolean, Parcelable and a nested Item.
     */
    public static class Item implements VersionedParcelable {
        int n, m;
        String s;
        byte[] b;
        CharSequence cs;
        boolean z;
        Rect r;
        Item child;
    }

    static class Bare implements VersionedParcelable {
    }

    @Test
    public void versionedParcelableRoundTripsThroughItsParcelizer() {
        Item item = new Item();
        item.n = 7;
        item.s = "name";
        item.b = new byte[]{1, 2};
        item.cs = "text";
        item.z = true;
        item.r = new Rect(1, 2, 3, 4);
        item.child = new Item();
        item.child.n = 9;
        Parcel parcel = Parcel.obtain();
        new ParcelImpl(parcel).writeVersionedParcelable(item);
        // The parcel position is moved back to 0 so that reading starts at the first byte that was
        // written.
        parcel.setDataPosition(0);

        Item back = new ParcelImpl(parcel).readVersionedParcelable();
        assertEquals(7, back.n);
        assertEquals("name", back.s);
        assertArrayEquals(new byte[]{1, 2}, back.b);
        assertEquals("text", back.cs.toString());
        assertTrue(back.z);
        assertEquals(new Rect(1, 2, 3, 4), back.r);
        // m was never set, yet it reads back as 42, because write adds field 8 with 42 whenever z
        // is true.
        assertEquals(42, back.m);
        // The child reads only within its own field: field 8 it never wrote gives the default.
        assertEquals(9, back.child.n);
        assertEquals(-1, back.child.m);
        assertNull(back.child.s);
        assertNull(back.child.child);
    }

    @Test
    public void nullIsWrittenAsNoNameAndAClassWithoutParcelizerIsRefused() {
        Parcel parcel = Parcel.obtain();
        new ParcelImpl(parcel).writeVersionedParcelable(null);
        parcel.setDataPosition(0);
        assertNull(new ParcelImpl(parcel).readVersionedParcelable());
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new ParcelImpl(Parcel.obtain()).writeVersionedParcelable(new Bare()));
        // The message takes the form "<simple class name> does not have a Parcelizer".
        assertEquals("Bare does not have a Parcelizer", e.getMessage());
    }
}

/**
 * Fields are numbered 1 to 8. read takes its defaults from readIntField(default, id) and
 * readParcelableField(default, id), or uses hasField guards that leave an absent field at its Item
 * default.
 */
class ItemParcelizer {
    public static ParcelImplTest.Item read(AbstractParcel p) {
        ParcelImplTest.Item i = new ParcelImplTest.Item();
        i.n = p.readIntField(0, 1);
        if (p.hasField(2)) i.s = p.readString();
        if (p.hasField(3)) i.b = p.readByteArray();
        if (p.hasField(4)) i.cs = p.readCharSequence();
        if (p.hasField(5)) i.z = p.readBoolean();
        i.r = p.readParcelableField(null, 6);
        // The child's own field 7 is written with a null child, so the nested read gives null, as
        // the test expects.
        if (p.hasField(7)) i.child = p.readVersionedParcelable();
        i.m = p.readIntField(-1, 8);
        return i;
    }

    public static void write(ParcelImplTest.Item i, AbstractParcel p) {
        p.startField(1);
        p.writeInt(i.n);
        p.startField(2);
        p.writeString(i.s);
        p.startField(3);
        p.writeByteArray(i.b);
        p.startField(4);
        p.writeCharSequence(i.cs);
        p.startField(5);
        p.writeBoolean(i.z);
        p.startField(6);
        p.writeParcelable(i.r);
        p.startField(7);
        p.writeVersionedParcelable(i.child);
        // Field 8 is written only when z is true, so read needs the -1 default for an Item whose z
        // is false.
        if (i.z) {
            p.startField(8);
            p.writeInt(42);
        }
    }
}
