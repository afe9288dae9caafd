package GarmeVik;

/** What a row adapter reads rows from: a query's result. */
public interface ResultSource {
}
