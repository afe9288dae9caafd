package GarmeVik;

/** How a system query's rows are fetched; the driver's are read whole. */
class FetchOptions {
}
