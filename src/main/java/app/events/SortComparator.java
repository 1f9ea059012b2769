/*
 * Raw Comparator whose behaviour is picked by kind. Values 0 through 5 order NodePojo objects by
 * ascending server speed, 6 orders ServiceRegistry entries by name, and any other value orders
 * File objects by the first prefixLength characters of their names. The static instances give
 * callers a ready comparator to pass to a sort. Because the class is raw, elements of the wrong
 * type fail only at compare time with ClassCastException.
 */
package app.events;

import com.draterex.chestnutvpn.pojo.NodePojo;

import files.FileNameConfig;

import registry.ServiceRegistry;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public static final SortComparator BY_SPEED_A = new SortComparator(0);
    public static final SortComparator BY_SPEED_B = new SortComparator(1);
    public static final SortComparator BY_SPEED_C = new SortComparator(2);
    public static final SortComparator BY_SPEED_D = new SortComparator(3);
    public static final SortComparator BY_SPEED_E = new SortComparator(4);
    public static final SortComparator BY_SPEED_F = new SortComparator(5);
    public static final SortComparator BY_SERVICE_NAME = new SortComparator(6);
    public static final SortComparator BY_FILE_NAME = new SortComparator(7);

    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (kind) {
            case 0: {
                NodePojo s1 = (NodePojo)o1;
                NodePojo s2 = (NodePojo)o2;
                // Integer.compare avoids the overflow that subtraction could cause; for example,
                // speeds 30 and 120 give a negative result, so 30 sorts first.
                return Integer.compare(s1.getServerSpeed(), s2.getServerSpeed());
            }
            case 1: {
                NodePojo s1 = (NodePojo)o1;
                NodePojo s2 = (NodePojo)o2;
                return Integer.compare(s1.getServerSpeed(), s2.getServerSpeed());
            }
            case 2: {
                NodePojo s1 = (NodePojo)o1;
                NodePojo s2 = (NodePojo)o2;
                return Integer.compare(s1.getServerSpeed(), s2.getServerSpeed());
            }
            case 3: {
                NodePojo s1 = (NodePojo)o1;
                NodePojo s2 = (NodePojo)o2;
                return Integer.compare(s1.getServerSpeed(), s2.getServerSpeed());
            }
            case 4: {
                NodePojo s1 = (NodePojo)o1;
                NodePojo s2 = (NodePojo)o2;
                return Integer.compare(s1.getServerSpeed(), s2.getServerSpeed());
            }
            case 5: {
                NodePojo s1 = (NodePojo)o1;
                NodePojo s2 = (NodePojo)o2;
                return Integer.compare(s1.getServerSpeed(), s2.getServerSpeed());
            }
            case 6: {
                ServiceRegistry.ServiceEntry s1 = (ServiceRegistry.ServiceEntry)o1;
                ServiceRegistry.ServiceEntry s2 = (ServiceRegistry.ServiceEntry)o2;
                // String.compareTo is case-sensitive, so uppercase names sort before lowercase
                // ones; for example, "Zeta" sorts before "alpha".
                return s1.getName().compareTo(s2.getName());
            }
            default: {
                File f1 = (File)o1;
                File f2 = (File)o2;
                Charset cs = FileNameConfig.charset;
                String name1 = f1.getName();
                // Each name must be at least l characters long, or substring throws
                // StringIndexOutOfBoundsException; names that share a prefix compare as equal.
                int l = FileNameConfig.prefixLength;
                // file names are compared by their fixed-length prefix only
                String prefix1 = name1.substring(0, l);
                String prefix2 = f2.getName().substring(0, l);
                return prefix1.compareTo(prefix2);
            }
        }
    }
}
