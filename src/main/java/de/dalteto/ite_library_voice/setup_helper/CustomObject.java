/*
 * Holds one public name string, set by the constructor.
 */
package de.dalteto.ite_library_voice.setup_helper;

public class CustomObject {
    public String objectName;

    public CustomObject(String objectName) {
        super();
        this.objectName = objectName;
    }

}
