/**
 * Declares the qcommon module, which depends on the EvalEx and Janino libraries used by the
 * expression classes, along with logging, JSON, XML binding, JavaFX and other libraries. It
 * exports the channel function packages among many others and opens two packages for reflection.
 */
module qcommon {
    requires java.base;
    requires java.logging;
    requires java.sql;
    requires java.management;
    requires java.rmi;
    requires jakarta.xml.bind;
    requires com.sun.istack.runtime;
    requires com.google.common;
    requires org.slf4j;
    requires EvalEx;
    requires org.codehaus.janino;
    requires org.codehaus.commons.compiler;
    requires org.codehaus.commons.compiler.jdk;
    requires com.google.gson;
    requires org.apache.commons.io;
    requires JTransforms;
    requires java.desktop;
    requires javafx.controls;
    requires javafx.swing;
    requires org.controlsfx.controls;

    // Only exported packages expose their public types to other modules; a package left out here
    // stays internal even if its classes are public.
    exports com.elsano.qc.channelFunctions;
    exports com.elsano.qc.channelFunctions.evalex;
    exports com.elsano.qc.channelFunctions.janino;
    exports com.elsano.qc.channelFunctions.janino.customfunctions;
    exports com.elsano.qc.channelFunctions.parser;
    exports com.elsano.qc.error;
    exports com.elsano.qc.files;
    exports com.elsano.qc.files.cbuffers;
    exports com.elsano.qc.files.dense;
    exports com.elsano.qc.files.sparse;
    exports com.elsano.qc.files.utils;
    exports com.elsano.qc.jfxutils;
    exports com.elsano.qc.jfxutils.controls;
    exports com.elsano.qc.math;
    exports com.elsano.qc.math.fft;
    exports com.elsano.qc.math.fitting;
    exports com.elsano.qc.math.signals;
    exports com.elsano.qc.rmi;
    exports com.elsano.qc.usb;
    exports com.elsano.qc.utils;
    exports com.elsano.qc.utils.arrays;
    exports com.elsano.qc.utils.buffers.circular;
    exports com.elsano.qc.utils.csv;
    exports com.elsano.qc.utils.image;
    exports com.elsano.qc.utils.listeners;
    exports com.elsano.qc.utils.pairs;
    exports com.elsano.qc.utils.quads;
    exports com.elsano.qc.utils.triples;

    // Gson and JAXB fill these classes' private fields by reflection.
    opens com.elsano.qc.channelFunctions to com.google.gson;
    // Each opens grants deep reflective access only to the named module, so other modules still
    // cannot reach private members of these packages.
    opens com.elsano.qc.jfxutils to jakarta.xml.bind;
}
