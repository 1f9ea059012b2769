package registry;

/**
 * Registry of named services; SortComparator.BY_SERVICE_NAME orders its entries by name.
 */
public final class ServiceRegistry {

    /**
     * Entries sort by name with case counting: "Zeta" comes before "alpha".
     */
    public static class ServiceEntry {
        public final String name;

        public ServiceEntry(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
