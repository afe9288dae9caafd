package GarmeVik;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A command to run on a connection: a statement to prepare, or a stored procedure call with its
 * inputs, the parameters of its request, the answer and the outputs it gives.
 */
public class CommandRequest {
  /**
   * Null for a procedure call, which is made without a connection.
   */
  final DataConnection connection;
  /**
   * How many result sets the command may give; a procedure call gives one.
   */
  final int resultSets;
  private Operation procedure;
  private QueryOptions options;
  /**
   * Inputs and results are keyed without regard to case, so "Name" and "name" are the same entry.
   */
  private final Map<String, Object> inputs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  /**
   * Kept in the order they were added; a name may be added more than once.
   */
  private final List<QueryParameter> parameters = new ArrayList<>();
  private final Map<String, Object> results = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private JsonResponse response;
  private boolean finished;

  /**
   * A statement to prepare on a connection.
   */
  public CommandRequest(DataConnection connection, int resultSets) {
    this.connection = connection;
    this.resultSets = resultSets;
  }

  /** A call of a procedure's script with its inputs. */
  CommandRequest(Operation procedure, Map<String, Object> inputs, QueryOptions options) {
    // A procedure call has no connection and gives one result set.
    this(null, 1);
    this.procedure = procedure;
    this.options = options;
    // The entries are copied, so later changes to the caller's map do not reach the request; the
    // values themselves are shared.
    this.inputs.putAll(inputs);
  }

  /** The procedure's name, as its script titles it. */
  String getProcedure() {
    // Only for a procedure call; a statement request has no procedure.
    return procedure.getTitle();
  }

  Operation getScript() {
    return procedure;
  }

  QueryOptions getOptions() {
    return options;
  }

  /** An input's value as text, or null when it was not given. */
  public String getParam(String name) {
    Object value = inputs.get(name);
    return value == null ? null : value.toString();
  }

  /** An input's value as it was given, such as a stream. */
  Object getObject(String name) {
    return inputs.get(name);
  }

  Map<String, Object> getInputs() {
    return inputs;
  }

  /** Adds a parameter of the request: a path parameter ({Name} in its path) or a query parameter. */
  void addParameter(String name, String value) {
    parameters.add(new QueryParameter(name, value));
  }

  List<QueryParameter> getParameters() {
    return parameters;
  }

  public JsonResponse getResponse() {
    return response;
  }

  void setResponse(JsonResponse response) {
    this.response = response;
  }

  /**
   * A later value under the same name (in any case) replaces the earlier one.
   */
  public void setResult(String name, Object value) {
    results.put(name, value);
  }

  Map<String, Object> getResults() {
    return results;
  }

  /** The call has given its outputs. */
  public void finish() {
    finished = true;
  }

  boolean isFinished() {
    return finished;
  }
}
