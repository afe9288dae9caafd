/*
 * Delivers query rows in batches to registered listener cells instead of through per-value
 * getters. The constructor pre-fills a pool of DefaultBatchCell objects that borrowCell hands out,
 * and addListener collects the cells to notify. Each hasMore call reads the next batch from the
 * wrapped cursor and pushes every row to all listeners.
 */
package GarmeVik;

import java.util.ArrayList;
import java.util.List;

class BatchUpdateCursor extends CursorBase implements BatchCursor 
{
    private List<BatchCell> cellPool;
    private List<BatchCell> listeners;
    
    private UpdateOptions owner;

    BatchUpdateCursor(int poolCount, ResultCursor cursor, ResultMetaData metaData, UpdateOptions owner) 
    {
        super(cursor, metaData, false);
        this.cellPool = new ArrayList<BatchCell>();
        this.owner = owner;
        while (poolCount-- > 0)
        {
            this.cellPool.add(new DefaultBatchCell(this));
        }
    }

    // Reads up to one batch of rows and hands each row to the listeners.
    private boolean runBatch() throws Exception 
    {
        ColumnInfo[] columns = getColumns();
        int n = this.getBatchSize();
        int i = 0;
        while (i < n && this.getCursor().next()) 
        {
            // A fresh array is built for each row, so a listener may keep it; all listeners
            // receive the same array instance for that row.
            Object[] row = new Object[columns.length];
            for (int col = 0; col < columns.length; ++col)
            {
                row[col] = this.getCursor().getObject(col);
            }
            if (this.listeners != null)
            {
                for (BatchCell listener : this.listeners)
                {
                    listener.acceptRow(row);
                }
            }
            ++i;
        }
        // True when at least one row was read. Example: with batch size 500 and 1200 rows, three
        // calls return true (500, 500, then 200 rows) and the fourth returns false.
        return i > 0;
    }

    @Override
    public int getBatchSize() throws Exception 
    {
        // Falls back to the owner's default when the cursor's fetch size is zero or negative.
        int n = CursorUtil.getFetchSize(this.getCursor());
        if (n <= 0) 
        {
            n = this.owner.getDefaultBatchSize();
        }
        return n;
    }

    @Override
    public boolean hasMore() throws Exception 
    {
        // Not idempotent: each call advances the cursor by up to one batch and delivers those
        // rows.
        return this.runBatch();
    }

    @Override
    public Object getObject(int column) throws Exception 
    {
        // Values reach consumers only through the listeners, so these getters return null.
        return null;
    }

    @Override
    public Object getValueAt(int row, int column) throws Exception 
    {
        return null;
    }

    @Override
    public ResultMetaData getMetadata() 
    {
        return super.metaData;
    }

    @Override
    public BatchCell borrowCell(String columnName) throws Exception
    {
        BatchCell cell;
        if (this.cellPool.size() > 0)
        {
            // Takes cells from the end of the pool; once the pool is empty, new cells are created
            // on demand.
            cell = this.cellPool.get(this.cellPool.size() - 1);
            this.cellPool.remove(this.cellPool.size() - 1);
        }
        else
        {
            cell = new DefaultBatchCell(this);
        }
        cell.setColumnName(columnName);
        return cell;
    }

    @Override
    public void addListener(BatchCell cellListener)
    {
        if (this.listeners == null)
        {
          this.listeners = new ArrayList<BatchCell>();
        }
        this.listeners.add(cellListener);
    }
}
