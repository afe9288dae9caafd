package GarmeVik;

/** The kinds of metadata a cache holds, as SYS_CLEARMETADATACACHE names them (Catalogs: all of them). */
enum MetadataKind {
  /**
   * Catalogs stands for the whole cache, and each other constant stands for one kind.
   */
  Catalogs, Tables, Views, TableColumns, Procedures, ProcedureParameters
}
