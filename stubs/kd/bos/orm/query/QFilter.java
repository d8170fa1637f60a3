// Stand-in for the host platform: a query filter ("=", "in" or "like") and the filters and-ed to it.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The field paths this filter reads. */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>(Collections.singletonList(property));
        for (QFilter filter : ands) {
            properties.addAll(filter.getProperties());
        }
        return properties;
    }

    /** Whether a flat row, keyed by field path, passes; values compare as text, a reference by its pk. */
    public boolean test(DynamicObject row) {
        String actual = text(row.get(property));
        boolean passes;
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value == null ? Collections.emptyList() : Arrays.asList((Object[]) value);
            passes = values.stream().anyMatch(v -> Objects.equals(actual, text(v)));
        } else if ("like".equals(cp)) {
            // Only % works as a wildcard here, whereas SQL LIKE, which the platform's filters
            // become, also treats _ as any one character.
            passes = actual != null && actual.matches(("\\Q" + value + "\\E").replace("%", "\\E.*\\Q"));
        } else {
            passes = Objects.equals(actual, text(value));
        }
        return passes && ands.stream().allMatch(filter -> filter.test(row));
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }
}
