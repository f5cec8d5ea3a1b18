package com.elsano.qc.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TimeUnitTest {

    @Test
    void convertsTimeWithUnitToNanoseconds() {
        assertEquals(125000, new TimeUnit("125uS").to_nS());
    }
}
