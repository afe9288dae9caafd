package GarmeVik;

/**
 * Holder of a value.
 * 
 *
 */
abstract class ValueHolder<T> {

   // - Declaration ---------------------------------------------------------------------------------
   private T value; // Holding value instance

   // - Constructors --------------------------------------------------------------------------------
   /**
    * Base constructor.
    * 
    * @param value Value instance.
    */
   protected ValueHolder(T value) {
      // The value is stored as given and may be null. Subclasses alone can change it, through
      // setValue.
      this.value = value;
   }

   // - Entity operations ---------------------------------------------------------------------------
   /**
    * Return value.
    * 
    * @return Value instance.
    */
   public T getValue() {
      return this.value;
   }

   /**
    * Sets the given value
    * 
    * @param value Value instance.
    */
   protected void setValue(T value) {
      // Protected so that only subclasses can change the held value after construction.
      this.value = value;
   }
}
