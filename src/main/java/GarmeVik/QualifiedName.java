package GarmeVik;

/**
 * Полное квалифицированное имя
 * 
 */
class QualifiedName {
	public String name;
	public String namespace;
	public String folder;
	public String fullName;
	
	// - Constructors --------------------------------------------------------------------------------
	/**
	 * Конструктор
	 */
	public QualifiedName() {
		// All fields start empty rather than null, so getPath and matches can read them without
		// null checks.
		this.name = "";
		this.namespace = "";
		this.folder = "";
		this.fullName = "";
	}
	
	/**
	 * Конструктор
	 * 
	 * @param name
	 */
	public QualifiedName(String name) {
		this.name = name;
		this.namespace = "";
		this.folder = "";
		// The full name equals the name because the namespace is empty.
		this.fullName = name;
	}
	
	/**
	 * Конструктор
	 * 
	 * @param namespace
	 * @param name
	 * @param folder
	 * @param fullName
	 */
	public QualifiedName(String namespace, String name, String folder, String fullName) {
		this.name = name;
		this.namespace = namespace;
		this.folder = folder;
		this.fullName = fullName;
	}

	/**
	 * Конструктор
	 * 
	 * @param otherName
	 */
	public QualifiedName(QualifiedName otherName) {
		this.name = otherName.name;
		this.namespace = otherName.namespace;
		this.folder = otherName.folder;
		this.fullName = otherName.fullName;
	}
	
	// - Implemented operations ----------------------------------------------------------------------
	/**
	 * Возвращает путь полного имени
	 * @return String
	 */
	public String getPath() {
		String prefix = name;
		if (folder.length() > 0 && !folder.endsWith("/")) {
			// Adds a slash between folder and name only when the folder has none. For example "a"
			// and "b" give "a/b", and "a/" and "b" give "a/b".
			prefix = "/" + prefix;
		}
		return folder + prefix;
	}
	
	/**
	 * Устанавливает пространство имен
	 * 
	 * @param namespace
	 */
	public void setNamespace(String namespace) {
		this.namespace = namespace;
		if (this.namespace.length() > 0) {
			// For example, namespace "x" and name "y" give "x:y".
			fullName = this.namespace + ":" + name;
		} else {
			fullName = name;
		}
	}
	
	/**
	 * Устанавливает имя и обновляет полное имя
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
		// Builds fullName again so that it stays in step with the new name.
		setNamespace(namespace);
	}	
	
	/**
	 * Returns true if this name matches the given one.
	 * 
	 * @param otherName
	 * @param cs
	 * @return boolean
	 */
	public boolean matches(String otherName, boolean cs) {
		if (cs) {
			// Matches the full name, the bare name or the folder path. otherName must not be null.
			return fullName.equals(otherName) || name.equals(otherName) || otherName.equals(getPath());
		} else {
			return fullName.equalsIgnoreCase(otherName) || name.equalsIgnoreCase(otherName) || otherName.equalsIgnoreCase(getPath());
		}
	}
}
