/*
 * Accepts byte ranges through write or writeRaw, plus a stream header and flush requests.
 */
package GarmeVik;

public abstract interface OutputSink 
{
    public abstract void flush();

    public abstract void write(byte[] buffer, int offset, int length);

    public abstract void writeRaw(byte[] buffer, int offset, int length);

    public abstract void setHeader(StreamHeader header);
}
