/*
 * Marker interface for objects that AbstractParcel serializes through a Parcelizer class found by
 * name.
 */
package parcel;

public interface VersionedParcelable {
}
