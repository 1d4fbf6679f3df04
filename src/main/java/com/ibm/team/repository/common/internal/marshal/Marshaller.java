package com.ibm.team.repository.common.internal.marshal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Turns objects of one kind into text or bytes and back. Obtain marshallers from
 * {@link MarshalFactory}. The stream methods write and read the same form as the string
 * methods, encoded in the given charset (UTF-8 when none is given).
 */
public interface Marshaller {

    /**
     * @param object the object to marshal
     * @return the marshalled form
     * @throws MarshallingException if the object cannot be marshalled
     */
    String marshalObjectToString(Object object) throws MarshallingException;

    /**
     * @param string a marshalled form
     * @return the object it describes
     * @throws MarshallingException if the string cannot be demarshalled
     */
    Object demarshalObjectFromString(String string) throws MarshallingException;

    /**
     * Writes the marshalled form of <code>object</code> in UTF-8. The stream is not closed.
     *
     * @throws MarshallingException if the object cannot be marshalled or written
     */
    default void marshalObjectToOutputStream(Object object, OutputStream out) throws MarshallingException {
        marshalObjectToOutputStream(object, out, StandardCharsets.UTF_8);
    }

    /**
     * Writes the marshalled form of <code>object</code> in <code>charset</code>. The stream is
     * not closed.
     *
     * @throws MarshallingException if the object cannot be marshalled or written
     */
    default void marshalObjectToOutputStream(Object object, OutputStream out, Charset charset) throws MarshallingException {
        try {
            // The whole form is built as a string before any byte is written; the stream is
            // neither flushed nor closed.
            out.write(marshalObjectToString(object).getBytes(charset));
        } catch (IOException | RuntimeException e) {
            // getMessage may be null; String.valueOf passes the text "null" instead. Runtime
            // failures are wrapped too, so callers see only MarshallingException.
            throw new MarshallingException(String.valueOf(e.getMessage()), e);
        }
    }

    /**
     * Reads one object from a UTF-8 stream, to its end.
     *
     * @throws MarshallingException if the stream cannot be read or demarshalled
     */
    default Object demarshalInputStreamToObject(InputStream in) throws MarshallingException {
        return demarshalInputStreamToObject(in, StandardCharsets.UTF_8);
    }

    /**
     * Reads one object from a stream in <code>charset</code>, to its end.
     *
     * @throws MarshallingException if the stream cannot be read or demarshalled
     */
    default Object demarshalInputStreamToObject(InputStream in, Charset charset) throws MarshallingException {
        try {
            // Bytes are gathered up to the end of the stream and decoded only then, so a
            // multi-byte character split between reads stays whole. An empty stream gives an empty
            // string. The stream is not closed.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return demarshalObjectFromString(new String(bytes.toByteArray(), charset));
        } catch (IOException | RuntimeException e) {
            throw new MarshallingException(String.valueOf(e.getMessage()), e);
        }
    }
}
