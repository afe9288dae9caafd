package GarmeVik;

/**
 * Значение с отметкой времени
 *
 */
class ExpiringValue {

	// - Declaration ---------------------------------------------------------------------------------
	public long timestamp;
	public Object value;

	// - Ancestor operations -------------------------------------------------------------------------
	/**
	 * Returns true if this expiring value was set at least the given number of seconds ago.
	 * 
	 * @param seconds
	 * @return
	 */
	public boolean isExpired(int seconds) {
		// Возвращаем false, если тайм-аут отключен
		if (seconds < 0) {
			// A negative timeout turns expiry off, so the value never expires.
			return false;
		} else {
			// At exactly the limit the value counts as expired; for example seconds=5 gives 5000
			// ms.
			return System.currentTimeMillis() - timestamp >= (seconds * 1000);
		}
	}
	
	/**
	 * Returns a copy of this expiring value.
	 * @return
	 */
	public ExpiringValue duplicate() {
		ExpiringValue expiring = new ExpiringValue();
		
		// Populate fields
		expiring.timestamp = timestamp;
		// value must be an Object[] or this throws ClassCastException. Only the array is copied,
		// so its elements are shared with the original.
		expiring.value = ((Object[]) value).clone();
		
		return expiring;
	}
	
   @Override
	public Object clone() throws CloneNotSupportedException {
		return duplicate();
	}
}
