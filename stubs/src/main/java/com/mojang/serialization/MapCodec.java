// Stand-in for DataFixerUpper's MapCodec: reads a value from the fields of a JSON-like map.
package com.mojang.serialization;

import java.util.Map;

public interface MapCodec<A> {
    A decode(Map<String, Object> fields);

    /** A codec for a value without fields: decoding always gives that value. */
    static <A> MapCodec<A> unit(A value) {
        return fields -> value;
    }
}
