/*
 * Describes one archive filtering rule: either a named file or directory to exclude, or a ready
 * archive entry with its content stream to insert, marked KIND_ENTRY. The two constructors fill
 * disjoint fields, so name is null for entry rules and the entry and stream are null for name
 * rules.
 */
package archive.filter;

import java.io.InputStream;
import java.util.Objects;

import org.apache.commons.compress.archivers.ArchiveEntry;

public class EntryRule
{
    public static final int KIND_FILE = 1;

    public static final int KIND_ENTRY = 2;

    @SuppressWarnings("unused")
    public static final int KIND_OTHER = 3;

    public static final int KIND_DIRECTORY = 4;

    private final String name;
    private final int kind;

    private final InputStream inputStream;

    private final ArchiveEntry archiveEntry;

    private final boolean overwrite;

    /**
     * The kind is stored as given without checking; overwrite is always true for name-based rules.
     */
    public EntryRule(String fileName, int kind)
    {
        Objects.requireNonNull(fileName, "fileName");

        this.name = fileName;
        this.kind = kind;
        this.inputStream = null;
        this.archiveEntry = null;
        this.overwrite = true;
    }

    /**
     * Entry rules carry no name; ArchiveFilter matches them by archiveEntry.getName() instead.
     */
    public EntryRule(ArchiveEntry archiveEntry, InputStream inputStream, boolean overwrite)
    {
        Objects.requireNonNull(archiveEntry, "archiveEntry");
        Objects.requireNonNull(inputStream, "inputStream");

        this.archiveEntry = archiveEntry;
        this.inputStream = inputStream;
        this.kind = KIND_ENTRY;
        this.name = null;
        this.overwrite = overwrite;
    }

    public ArchiveEntry getArchiveEntry()
    {
        return this.archiveEntry;
    }

    public InputStream getInputStream()
    {
        return this.inputStream;
    }

    public boolean shouldOverwrite()
    {
        return this.overwrite;
    }

    public String getName()
    {
        return this.name;
    }

    public int getKind()
    {
        return this.kind;
    }
}
