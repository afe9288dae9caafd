package GarmeVik;

/**
 * XML declaration
 * 
 */
public class XmlDeclaration extends XmlNode {
	
	// - Declaration ---------------------------------------------------------------------------------
	private String version = "1.0";
	/**
	 * The defaults here and in reset() must be kept the same.
	 */
	private String encoding = "utf-8";
	private boolean standalone = true;

	// - Ancestor operations -------------------------------------------------------------------------
	/**
	 * Resets the declaration.
	 */
	public void reset() {
		// Reset params
		this.version = "1.0";
		this.encoding = "utf-8";
		this.standalone = true;
	}
	
	// - Entity operations ---------------------------------------------------------------------------
	/**
	 * Returns the version
	 * @return String
	 */
	public String getVersion() {
		return this.version;
	}
	
	/**
	 * Returns the encoding
	 * @return String
	 */
	public String getEncoding() {
		return this.encoding;
	}
	
	/**
	 * Returns true if current XML document is standalone
	 * @return boolean
	 */
	public boolean isStandalone() {
		return this.standalone;
	}
	
	/**
	 * Returns true if version is empty
	 * @return boolean
	 */
	public boolean isVersionEmpty() {
		// True only for an empty string; a null version would throw here.
		return this.version.length() <= 0;
	}
	
	/**
	 * Клонирует текущий объект
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy made by the superclass.
		return super.clone();
	}
}
