/*
 * Checks that the change handler passes each fired value to every listener it holds and stops
 * calling a listener once it is removed.
 */
package com.elsano.qc.utils.listeners;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class QChangeHandlerTest {

    // fire() tells every registered listener, and a removed one no longer hears.
    @Test
    void fireTellsRegisteredListeners() {
        QChangeHandler<String> handler = new QChangeHandler<>();
        List<String> heard = new ArrayList<>();
        QChangeListener<String> first = s -> heard.add("1:" + s);
        QChangeListener<String> second = s -> heard.add("2:" + s);
        handler.addListener(first);
        handler.addListener(second);
        handler.fire("a");
        handler.removeListener(first);
        handler.fire("b");
        // The expected order shows listeners called in the order they were added, first before
        // second.
        assertEquals(List.of("1:a", "2:a", "2:b"), heard);
    }
}
