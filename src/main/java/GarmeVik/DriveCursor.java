/*
 * Moves through the source one position at a time. The start position is taken at construction,
 * both advanceCursor and next step the position forward, and close clears it.
 */
package GarmeVik;

class DriveCursor extends CursorNode {
    private CursorPosition cursor;

    public DriveCursor(QueryNode left) {
        super(left, -1);
        cursor = CursorPosition.start(source);
    }

    @Override
    protected CursorPosition currentValue() {
        return cursor;
    }

    @Override
    protected void advanceCursor() {
        cursor = cursor.advance(source);
    }

    @Override
    public void onOpen() throws Exception {
    }

    @Override
    public void close() throws Exception {
        cursor = null;
    }

    @Override
    public void next() throws Exception {
        cursor = cursor.advance(source);
    }
}
