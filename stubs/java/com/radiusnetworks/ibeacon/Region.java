// Stand-in for com.radiusnetworks.ibeacon.Region (Radius Networks iBeacon library, not served):
// a beacon region named by a unique id and matched by proximity UUID, major and minor (a null
// part matches any value).
package com.radiusnetworks.ibeacon;

public class Region {

    private final String mUniqueId;
    private final String mProximityUuid;
    private final Integer mMajor;
    private final Integer mMinor;

    public Region(String uniqueId, String proximityUuid, Integer major, Integer minor) {
        mUniqueId = uniqueId;
        mProximityUuid = proximityUuid == null ? null : proximityUuid.toLowerCase();
        mMajor = major;
        mMinor = minor;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    public String getProximityUuid() {
        return mProximityUuid;
    }

    public Integer getMajor() {
        return mMajor;
    }

    public Integer getMinor() {
        return mMinor;
    }

    /** True when a beacon with these identifiers lies in this region. */
    public boolean matchesIBeacon(String proximityUuid, int major, int minor) {
        return (mProximityUuid == null || mProximityUuid.equalsIgnoreCase(proximityUuid))
                && (mMajor == null || mMajor == major)
                && (mMinor == null || mMinor == minor);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Region)) {
            return false;
        }
        Region r = (Region) o;
        return same(mUniqueId, r.mUniqueId) && same(mProximityUuid, r.mProximityUuid)
                && same(mMajor, r.mMajor) && same(mMinor, r.mMinor);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new Object[]{mUniqueId, mProximityUuid, mMajor, mMinor});
    }

    @Override
    public String toString() {
        return "proximityUuid: " + mProximityUuid + " major: " + mMajor + " minor: " + mMinor
                + " uniqueId: " + mUniqueId;
    }
}
