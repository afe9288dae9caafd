/*
 * Keeps only response items whose trashed value equals false.
 */
package GarmeVik;

public class NotTrashedFilter extends ResponseFilter {
    @Override
    public void addFilters(RowWriter outputFilter) throws DefinitionException {
        filters.add("/json/trashed", "false", FilterOperator.EQUALS);
    }
}
