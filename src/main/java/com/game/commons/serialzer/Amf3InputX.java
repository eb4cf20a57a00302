/*
 * Subclasses the flex AMF3 reader, only passing the serialization context on to its superclass.
 */
package com.game.commons.serialzer;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.Amf3Input;

public class Amf3InputX extends Amf3Input {

    public Amf3InputX(SerializationContext context) {
        super(context);
    }

}
