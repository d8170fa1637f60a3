// Stand-in for the host platform: its database, every entity's rows in memory, read through field paths.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class DataStore {
    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();
    private static long nextId = 1;

    /** Stores a row: a missing id gets the next Long, the same id replaces the row. */
    public static synchronized void save(DynamicObject row) {
        // A row without an id gets the next number from a counter that starts at 1 in this stub,
        // whereas the platform generates its own long ids.
        if (row.getPkValue() == null) {
            row.set("id", nextId++);
        }
        List<DynamicObject> rows = TABLES.computeIfAbsent(row.getEntityName(), name -> new ArrayList<>());
        for (int i = 0; i < rows.size(); i++) {
            if (String.valueOf(rows.get(i).getPkValue()).equals(String.valueOf(row.getPkValue()))) {
                rows.set(i, row);
                return;
            }
        }
        rows.add(row);
    }

    /** The stored rows that pass the filters on one of their flat rows. */
    public static synchronized List<DynamicObject> load(String entityName, QFilter[] filters) {
        List<String> paths = paths(Collections.emptyList(), filters, null);
        List<DynamicObject> hits = new ArrayList<>();
        for (DynamicObject row : TABLES.getOrDefault(entityName, Collections.emptyList())) {
            if (flatten(row, paths).stream().anyMatch(flat -> passes(flat, filters))) {
                hits.add(row);
            }
        }
        return hits;
    }

    /** Plain rows: each asked field under its own text, a reference as its pk; top below 0 takes all. */
    public static synchronized DynamicObjectCollection query(String entityName, String fields, QFilter[] filters,
            String orderBy, int top, boolean distinct) {
        List<String> cols = split(fields);
        List<String> paths = paths(cols, filters, orderBy);
        List<DynamicObject> hits = new ArrayList<>();
        for (DynamicObject row : TABLES.getOrDefault(entityName, Collections.emptyList())) {
            for (DynamicObject flat : flatten(row, paths)) {
                if (passes(flat, filters)) {
                    hits.add(flat);
                }
            }
        }
        sort(hits, orderBy);
        DynamicObjectCollection result = new DynamicObjectCollection();
        Set<List<Object>> seen = new HashSet<>();
        for (DynamicObject hit : hits) {
            if (top >= 0 && result.size() >= top) {
                break;
            }
            DynamicObject plain = new DynamicObject(null);
            List<Object> values = new ArrayList<>();
            for (String col : cols) {
                plain.set(col, hit.get(col));
                values.add(hit.get(col));
            }
            if (!distinct || seen.add(values)) {
                result.add(plain);
            }
        }
        return result;
    }

    /** Sorts rows by "a,b desc": numbers by value, other values as text, nulls first. */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String part : split(orderBy)) {
            String[] words = part.split("\\s+");
            Comparator<DynamicObject> by = (a, b) -> compare(a.get(words[0]), b.get(words[0]));
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? by.reversed() : by);
        }
        rows.sort(order);
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }

    private static List<String> paths(List<String> cols, QFilter[] filters, String orderBy) {
        List<String> paths = new ArrayList<>(cols);
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            paths.addAll(filter.getProperties());
        }
        for (String part : split(orderBy)) {
            paths.add(part.split("\\s+")[0]);
        }
        return paths;
    }

    private static boolean passes(DynamicObject flat, QFilter[] filters) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (!filter.test(flat)) {
                return false;
            }
        }
        return true;
    }

    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        for (String part : text == null ? new String[0] : text.split(",")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    /** One flat row, keyed by path, for each row of the first entry a path walks through (one for none). */
    private static List<DynamicObject> flatten(DynamicObject row, List<String> paths) {
        String entry = null;
        List<DynamicObject> entryRows = Collections.singletonList(null);
        for (String path : paths) {
            Object value = row;
            String prefix = null;
            for (String part : path.split("\\.")) {
                if (entry != null || !(value instanceof DynamicObject)) {
                    break;
                }
                value = ((DynamicObject) value).get(part);
                prefix = prefix == null ? part : prefix + "." + part;
                if (value instanceof DynamicObjectCollection) {
                    entry = prefix;
                    entryRows = ((DynamicObjectCollection) value).isEmpty() ? entryRows : (DynamicObjectCollection) value;
                }
            }
        }
        List<DynamicObject> flats = new ArrayList<>();
        for (DynamicObject entryRow : entryRows) {
            DynamicObject flat = new DynamicObject(null);
            for (String path : paths) {
                flat.set(path, walk(row, path, entry, entryRow));
            }
            flats.add(flat);
        }
        return flats;
    }

    private static Object walk(DynamicObject row, String path, String entry, DynamicObject entryRow) {
        Object value = row;
        String prefix = null;
        for (String part : path.split("\\.")) {
            if (!(value instanceof DynamicObject)) {
                return null;
            }
            value = ((DynamicObject) value).get(part);
            prefix = prefix == null ? part : prefix + "." + part;
            if (prefix.equals(entry)) {
                value = entryRow;
            }
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
