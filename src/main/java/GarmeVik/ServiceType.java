package GarmeVik;

/** What a Drive request serves: a table (TABLE) or a stored procedure (SP). */
public enum ServiceType {
  TABLE, SP
}
