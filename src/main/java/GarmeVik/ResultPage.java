package GarmeVik;

/** A page of a result that a handler gives a page at a time; the driver's handlers give whole results. */
class ResultPage {
}
