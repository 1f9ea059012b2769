package files;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * How file names are read when SortComparator.BY_FILE_NAME orders files: the charset of the
 * names and the length of the prefix that is compared.
 */
public final class FileNameConfig {
    /**
     * Only the first prefixLength characters are compared, so two names with the same timestamp
     * compare as equal whatever follows.
     */
    public static final Charset charset = StandardCharsets.UTF_8;
    // The prefix is a millisecond timestamp, 13 digits long.
    public static final int prefixLength = 13;
}
