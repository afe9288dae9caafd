package GarmeVik;

/** Reads one column's value from the rows of a result. */
public abstract class RowAdapter {
  protected final ResultSource source;
  protected final ColumnDefinition column;
  protected final QueryContext context;

  protected RowAdapter(ResultSource source, ColumnDefinition column, QueryContext context) {
    this.source = source;
    this.column = column;
    this.context = context;
  }

  public Object getValue(RowData data) {
    // Subclasses supply the value through extractValue; getValue adds nothing of its own.
    return extractValue(data);
  }

  protected abstract Object extractValue(RowData data);

  /** The column's value as the response gave it; an object as its JSON text. */
  protected Object readObject(RowData data) {
    // Looked up by the column's name, which RowData lower-cases, so the case of the name does not
    // matter.
    return data.get(column.getName());
  }
}
