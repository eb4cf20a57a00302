/*
 * Converts objects to and from AMF3 bytes with the Flex messaging Amf3Input and Amf3Output,
 * working over in-memory byte streams. One SerializationContext is taken at construction and
 * reused by every call. The private workers are synchronized, so calls on one instance run one at
 * a time. Reading goes through Amf3InputX rather than a plain Amf3Input.
 */
package com.game.commons.serialzer;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.Amf3Input;
import flex.messaging.io.amf.Amf3Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Amf3Serializer {

    private SerializationContext context;

    /**
     * The context is fetched once, on the constructing thread, and kept for the life of this
     * instance.
     */
    public Amf3Serializer() {
        this.context = SerializationContext.getSerializationContext();
    }

    public Object readObject(byte[] bytes) throws ClassNotFoundException, IOException {
        return this.toObject(bytes);
    }

    public byte[] writeBytes(Object obj) throws IOException {
        return this.toByteArray(obj);
    }

    private synchronized Object toObject(byte[] bytes) throws ClassNotFoundException, IOException {
        Amf3Input amfIn = new Amf3InputX(context);
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        amfIn.setInputStream(is);
        Object obj = amfIn.readObject();
        is.close();
        amfIn.close();
        return obj;
    }

    private synchronized byte[] toByteArray(Object obj) throws IOException {
        Amf3Output amfOut = new Amf3Output(context);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        amfOut.setOutputStream(os);
        amfOut.writeObject(obj);
        os.flush();
        byte[] bytes = os.toByteArray();
        os.close();
        amfOut.close();
        return bytes;
    }


}
