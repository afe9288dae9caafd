package GarmeVik;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Кэш метаданных, сгруппированных по каталогам.
 * 
 */
class CatalogCache {

	/**
	 * Full means every catalog is held; Partial means some have been dropped.
	 */
	public CacheState state;
	private long lastUpdated;
 
	// Владелец
	private CacheOwner owner;
	
	// Структура данных для кэшированных данных
	private Map<String, Catalog> catalogs;

	/**
	 * Creates a <code>CatalogCache</code> owned by given <code>CacheOwner</code>.
	 * 
	 * @param owner
	 */
	public CatalogCache(CacheOwner owner) {
		// Store
		this.owner = owner;

		// Defaults
		this.state = CacheState.Empty;
		// -1 means nothing has been stored yet; isStale treats it as not stale.
		this.lastUpdated = -1;
		this.catalogs = Collections.synchronizedMap(new LinkedHashMap<String, Catalog>());
	}
	
	// - Implemented operations ----------------------------------------------------------------------
	/**
	 * Invalidates the given metadata kind from the given catalog. If kind is Catalogs, removes the given
	 * catalog. If <code>catalog</code> is <code>null</code>, invalidates given metadata kind of every
	 * catalog.
	 * 
	 * @param what
	 * @param catalog
	 * @param schema
	 * @param table
	 */
	public void invalidate(MetadataKind what, String catalog, String schema, String table) {
		// Check if requested to remove all catalogs
		if (MetadataKind.Catalogs == what) {
			if (null == catalog) {
				owner.clear(); // Invalidate owner's caches
				// A new map is assigned instead of being cleared, so lists already handed out are
				// left as they were.
				this.catalogs = Collections.synchronizedMap(new LinkedHashMap<String, Catalog>()); // Recreate catalog data store
				this.state = CacheState.Empty; // Change cache state to Empty
			} else { // Only remove given catalog
				String key = CacheKeys.normalize(catalog); // Build the key

				// Remove if exists
				if (catalogs.containsKey(key)) {
					// Получаем копию кэша каталога 
					Map<String, Catalog> catalogsCopy = CacheKeys.copyOf(catalogs);
					
					// Удаляем заданный каталог
					catalogsCopy.remove(key);

					// Перезаправляем новую копию кэша каталога в текущий объект
					catalogs = catalogsCopy;
					
					// Поскольку был удален только выбранный каталог, изменяем состояние кэша на Partial
					this.state = CacheState.Partial;
				}
			}
		} else {
			// Remove the kind from specific catalog(s)
			if (null == catalog) {
				// Remove from all defined
				for (Catalog catalogEntry : listCatalogs()) {
					catalogEntry.invalidate(what, schema, table);
				}
			} else {
				// Remove from only specific catalog.
				Catalog catalogEntry = getCatalog(catalog);
				
				// Инвалидация выбранного объекта
				if (null != catalogEntry) {
					catalogEntry.invalidate(what, schema, table);
				}
			}
		}
	}
	
	/**
	 * Resets cache timestamp.
	 */
	public void resetTimestamp() {
		this.lastUpdated = -1;
	}
	
	/**
	 * Возвращает каталог или <code>null</code>
	 * @param catalog
	 * @return Catalog
	 */
	public Catalog getCatalog(String catalog) {
		Catalog result = null;
		
		// Build the key
		String key = CacheKeys.normalize(catalog);
		
		// Operate on synchronized map
		if (catalogs.containsKey(key)) {
			result = catalogs.get(key);
		} 
		
		return result;
	}
	
	/**
	 * Возвращает каталоги
	 * @return Список каталогов кэша
	 */
	public List<Catalog> listCatalogs() {
		// Create result
		List<Catalog> result = new ArrayList<Catalog>();
		
		// Build the list
		synchronized (catalogs) {
			// Iterating a synchronized map requires holding its lock by hand.
			for (Map.Entry<String, Catalog> entry : catalogs.entrySet()) {
				result.add(entry.getValue());
			}
		}
		
		return result;
	}

	/**
	 * Stores given kind of metadata under specified catalog and schema.
	 * 
	 * @param what
	 * @param catalog
	 * @param schema
	 * @param table
	 * @param data
	 */
	public void store(MetadataKind what, String catalog, String schema, String table, Object data) {
		// Build the key.
		String key = CacheKeys.normalize(catalog);

		Catalog catalogEntry = null;

		// Populate time stamp
		if (lastUpdated < 0) {
			// Only the first store sets the time; later stores do not refresh it until
			// resetTimestamp.
			lastUpdated = System.currentTimeMillis();
		}

		// Check if storing catalogs
		if (MetadataKind.Catalogs == what) {
			// Remove if exists
			if (catalogs.containsKey(key)) {
				catalogs.remove(key);
			}

			// Store.
			catalogs.put(key, (Catalog) data);
		} else {
			// Store under the existing catalog or create a new one.
			if (catalogs.containsKey(key)) {
				catalogEntry = catalogs.get(key);

				// Let catalog handle this
				catalogEntry.store(what, schema, table, data);
			} else {
				// Create a basic catalog entry.
				catalogEntry = new Catalog(new TableInfo(catalog, null), owner);

				// Let catalog handle this
				catalogEntry.store(what, schema, table, data);

				// Store
				catalogs.put(key, catalogEntry);
			}
		}
	}

	/**
	 * Collects given metadata kind from cache. Only returns existing metadata.
	 * If given catalog is null, collects from all catalogs.
	 * 
	 * @param what
	 * @param catalog
	 * @param schema
	 * @param table
	 * @param types
	 * @return
	 */
	public List<Object> collect(MetadataKind what, String catalog, String schema, String table, String[] types) {
		// Create collection.
		List<Catalog> collection = new ArrayList<Catalog>();

		// Check if youll collect all catalogs
		if (null == catalog) {
			// A null catalog means all catalogs.
			collection.addAll(listCatalogs());
		} else {
			// Get specific catalog and add if found
			Catalog theCatalog = getCatalog(catalog);
			if (null != theCatalog)
				collection.add(theCatalog);
		}

		// Check if requested catalogs.
		if (MetadataKind.Catalogs == what) {
			// Return null if all catalogs are required but cache not contains
			// all available
			if (null == catalog && CacheState.Full != state)
				return null;

			// Return null if no match.
			if (0 == collection.size() && CacheState.Full != state)
				return null;

			// Create a list of tableInfo instances of each collection instance
			List<Object> catalogList = new ArrayList<Object>();

			// Populate and return
			for (Catalog catalogEntry : collection) {
				catalogList.add(catalogEntry.getInfo());
			}

			return catalogList;
		} else {
			// Check if a complete cache is available.
			if (CacheState.Full != owner.cacheState || MetadataKind.Tables != what) {
				// Return null if all catalogs are required but cache not
				// contains
				// all available
				if (null == catalog && CacheState.Full != state)
					return null;

				// Return null if no match.
				if (0 == collection.size())
					return null;
			}

			// Create result
			List<Object> result = new ArrayList<Object>();

			// Populate and return
			List<Object> data = null;
			for (Catalog theCatalog : collection) {
				data = theCatalog.collect(what, schema, table, types);

				// Return null, if no data found
				if (null == data)
					return null;

				// Add
				result.addAll(data);
			}

			return result;
		}
	}
	
	/**
	 * Returns true if cache updated more than given number of seconds ago.
	 * @param seconds
	 * @return
	 */
	public boolean isStale(int seconds) {
		// Check not-initialized state and disabled timeout mechanism
		if (lastUpdated < 0 || seconds < 0) {
			return false;
		} else {
			// Compare
			return (System.currentTimeMillis() - lastUpdated) > (seconds * 1000L);
		}
	}
	
	public CatalogCache copy() {
		// Create copy
		CatalogCache copy = new CatalogCache(owner);
		
		// Populate fields
		copy.state = state;
		copy.lastUpdated = lastUpdated;
		// The map is copied, but its Catalog values are shared with the original.
		copy.catalogs = CacheKeys.copyOf(catalogs);
		
		return copy;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}
}
