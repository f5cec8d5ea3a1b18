/*
 * Writes one primitive array to a file as raw bytes with no header, in ByteBuffer's default
 * big-endian order. The constructor opens the file read-write and keeps its channel. Each generate
 * overload packs the array into a heap buffer and passes it to write, which writes from byte 0,
 * truncates the file at the end of the data and closes everything, so one instance produces one
 * file. generateIntDataFile and main build a small int sample file.
 */
package com.elsano.qc.files.dense;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class DenseFileGenerator {

    private final File dataFile;
    private final DataType valueType;

    private final RandomAccessFile raf;
    private final FileChannel fileChannel;

    /**
     * The "rw" mode creates the file if it is missing and does not truncate it, so writing starts
     * at byte 0 and write cuts off any longer old content. A FileNotFoundException surfaces as a
     * RuntimeException.
     */
    public DenseFileGenerator(File dataFile, DataType valueType) {

        this.dataFile = dataFile;
        this.valueType = valueType;

        try {
            this.raf = new RandomAccessFile(dataFile, "rw");
            this.fileChannel = raf.getChannel();
        } catch (FileNotFoundException exception) {
            throw new RuntimeException(exception);
        }

    }

    public boolean generate(byte[] values) {

        int numberValues = values.length;
        int numberBytes = numberValues * Byte.BYTES;

        ByteBuffer byteBuffer = ByteBuffer.allocate(numberBytes);
        byteBuffer.put(values);
        // put moves the position to the end, so rewind sets it back to 0 and write sends every
        // byte.
        byteBuffer.rewind();

        return write(byteBuffer);
    }

    public boolean generate(short[] values) {

        int numberValues = values.length;
        int numberBytes = numberValues * Short.BYTES;

        ByteBuffer byteBuffer = ByteBuffer.allocate(numberBytes);
        // The typed view has its own position, so this buffer stays at position 0 with its limit
        // covering all bytes, and rewind changes nothing here.
        byteBuffer.asShortBuffer().put(values);
        byteBuffer.rewind();

        return write(byteBuffer);
    }

    public boolean generate(int[] values) {

        int numberValues = values.length;
        // Ten ints give 40 bytes. The int product overflows above Integer.MAX_VALUE / 4, about 536
        // million values.
        int numberBytes = numberValues * Integer.BYTES;

        ByteBuffer byteBuffer = ByteBuffer.allocate(numberBytes);
        byteBuffer.asIntBuffer().put(values);
        byteBuffer.rewind();

        return write(byteBuffer);
    }

    public boolean generate(long[] values) {

        int numberValues = values.length;
        int numberBytes = numberValues * Long.BYTES;

        ByteBuffer byteBuffer = ByteBuffer.allocate(numberBytes);
        byteBuffer.asLongBuffer().put(values);
        byteBuffer.rewind();

        return write(byteBuffer);
    }

    public boolean generate(float[] values) {

        int numberValues = values.length;
        int numberBytes = numberValues * Float.BYTES;

        ByteBuffer byteBuffer = ByteBuffer.allocate(numberBytes);
        byteBuffer.asFloatBuffer().put(values);
        byteBuffer.rewind();

        return write(byteBuffer);
    }

    public boolean generate(double[] values) {

        int numberValues = values.length;
        int numberBytes = numberValues * Double.BYTES;

        ByteBuffer byteBuffer = ByteBuffer.allocate(numberBytes);
        byteBuffer.asDoubleBuffer().put(values);
        byteBuffer.rewind();

        return write(byteBuffer);
    }

    /**
     * Closes the channel and the file after the single write, or after a failed one. A second
     * generate on the same instance therefore fails with an IOException and returns false.
     */
    private boolean write(ByteBuffer byteBuffer) {
        try {
            fileChannel.write(byteBuffer);
            // Truncating at the write position also empties the file when the array was empty.
            fileChannel.truncate(fileChannel.position());
            this.fileChannel.close();
            this.raf.close();
        }
        catch(IOException exception) {
            try {
                // Only the file is closed here, and closing it also closes its channel.
                this.raf.close();
            } catch (IOException closeException) {
                // The write has already failed.
            }
            return false;
        }
        return true;
    }

    /**
     * Ten ints (0, 3, 6, two no-value markers, 8, 8, 9, 10, 10) give runs of equal neighbours and
     * 40 bytes on disk.
     */
    public boolean generateIntDataFile() {

        int nav = NoValueAvailable.intNoValueAvailable();

        List<Integer> valuesList = new ArrayList<>();

        valuesList.add(0);
        valuesList.add(3);
        valuesList.add(6);
        valuesList.add(nav);
        valuesList.add(nav);
        valuesList.add(8);
        valuesList.add(8);
        valuesList.add(9);
        valuesList.add(10);
        valuesList.add(10);

        // Unboxes the list into an int[] for the int overload.
        int[] valuesArray = valuesList.stream().mapToInt(Integer::intValue).toArray();

        return this.generate(valuesArray);
    }

    /**
     * Writes the int sample to a fixed path and prints whether the write succeeded; a failure to
     * open the file ends the run with a RuntimeException.
     */
    public static void main(String[] args) {

        String filePathName = "/Users/sampleuser/elsano/int_dense_data_file";

        File dataFile = new File(filePathName);
        DataType valueType = DataType.INT;

        DenseFileGenerator generator = new DenseFileGenerator(dataFile, valueType);

        boolean generatedOK = generator.generateIntDataFile();

        System.out.println("Generated file [" + filePathName + "]: " + generatedOK);

    }
}
