/*
 * Orders list entries, each a HashMap, by a string field in natural order: digit runs compare by
 * numeric value and other runs compare case-insensitively. The field and the direction come from
 * static state set through the constructor or setSortType, and compare reads that state on every
 * call. Descending order comes from swapping the two maps before comparing.
 */
package as.arc.aivideos.com;

import java.util.Comparator;
import java.util.HashMap;

public class AlphanumComparator implements Comparator {

    public enum sort_for { folder, record }

    public enum sort_type {
        sort_name_asc, sort_size_asc, sort_date_asc,
        sort_name_desc, sort_size_desc, sort_date_desc
    }

    /**
     * Static, so the last setSortType call from any instance decides how every instance compares.
     */
    public static sort_type sortType;
    public static sort_for sortFor;

    public AlphanumComparator(sort_for sortFor, sort_type sort) {
        setSortType(sortFor, sort);
    }

    public void setSortType(sort_for sortFor, sort_type sort) {
        AlphanumComparator.sortFor = sortFor;
        AlphanumComparator.sortType = sort;
    }

    private final boolean isDigit(char ch) {
        return ch >= 48 && ch <= 57;
    }

    /**
     * Returns the longest run starting at marker that is either all digits or all non-digits, so
     * for "ep12b" at marker 2 it returns "12". The caller must keep marker below slength.
     */
    private String getChunk(String s, int slength, int marker) {
        StringBuilder chunk = new StringBuilder();
        char c = s.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c)) {
            while (marker < slength) {
                c = s.charAt(marker);
                if (!isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        } else {
            while (marker < slength) {
                c = s.charAt(marker);
                if (isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        String s1 = "", s2 = "";

        // Only the name sort types set s1 and s2. For size and date types both stay empty, the
        // loop is skipped and the result is 0.
        switch (sortFor) {
            case folder:
                switch (sortType) {
                    case sort_name_asc:
                        // Folder entries must carry a filename key and record entries a text key,
                        // since toString on a missing value throws.
                        s1 = ((HashMap<String, Object>) o1).get("filename").toString();
                        s2 = ((HashMap<String, Object>) o2).get("filename").toString();
                        break;
                    case sort_name_desc:
                        s1 = ((HashMap<String, Object>) o2).get("filename").toString();
                        s2 = ((HashMap<String, Object>) o1).get("filename").toString();
                }
                break;
            case record:
                switch (sortType) {
                    case sort_name_asc:
                        s1 = ((HashMap<String, Object>) o1).get("text")
                                .toString();
                        s2 = ((HashMap<String, Object>) o2).get("text")
                                .toString();
                        break;
                    case sort_name_desc:
                        s1 = ((HashMap<String, Object>) o2).get("text")
                                .toString();
                        s2 = ((HashMap<String, Object>) o1).get("text")
                                .toString();
                }
                break;
        }

        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = s1.length();
        int s2Length = s2.length();

        while (thisMarker < s1Length && thatMarker < s2Length) {
            String thisChunk = getChunk(s1, s1Length, thisMarker);
            thisMarker += thisChunk.length();

            String thatChunk = getChunk(s2, s2Length, thatMarker);
            thatMarker += thatChunk.length();

            // If both chunks contain numeric characters, sort them numerically
            int result = 0;
            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                // Parsing as double keeps long digit runs from overflowing an int. "007" and "7"
                // compare equal here.
                double thisInt = Double.parseDouble(thisChunk);
                double thatInt = Double.parseDouble(thatChunk);

                if (thisInt > thatInt)
                    result = 1;
                else if (thisInt == thatInt)
                    result = 0;
                else
                    result = -1;
            } else {
                // A digit chunk against a text chunk also lands here and compares by character
                // order.
                result = thisChunk.compareToIgnoreCase(thatChunk);
            }

            if (result != 0)
                return result;
        }
        // When every chunk ties, the shorter string sorts first. "a" against "a1" gives 1 - 2 =
        // -1, and "007" against "7" gives 2.
        return s1Length - s2Length;
    }
}
