package GarmeVik;

/** The handler of an activity query's answer: each element of /json/activities is a row. */
public class ActivityResponse {
  public final ResponseHandler responseHandler;

  public ActivityResponse(RowWriter row, ConnectionInfo schema, ApiRequest statement) {
    responseHandler = new ResponseHandler(row, current -> {
      SchemaHelper.mapInternalNames(current.currentRow().getValues(), schema, "other:internalname");
      current.commitRow();
    }, "/json/activities");
  }
}
