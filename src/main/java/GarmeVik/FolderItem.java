package GarmeVik;

/** A statement source that stands for one Drive folder rather than a table. */
public interface FolderItem {
}
