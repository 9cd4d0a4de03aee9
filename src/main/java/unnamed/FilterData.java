/*
 * Holds the parsed filter list, which is null when the JSON has no filters entry.
 */
package unnamed;

import java.util.List;

/**
 * The filter list read by Gson from res/raw/data.json.
 */
public class FilterData {
    private List<FilterItem> filters;

    public List<FilterItem> getFilters() {
        return this.filters;
    }
}
