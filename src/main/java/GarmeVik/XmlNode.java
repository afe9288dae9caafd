package GarmeVik;

/** A node of an XML document that can be reset to its defaults and copied. */
public abstract class XmlNode implements Cloneable {
  public abstract void reset();
}
