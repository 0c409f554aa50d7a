/*
 * Records, for one filter run, the names of entries inserted from rules (forced), copied from the
 * source, and skipped by exclusion rules, in the order they happen. isHandled checks only forced
 * and copied names, which ArchiveFilter uses to avoid writing a name twice.
 */
package archive.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterResult
{

    private final List<String> forced;
    private final List<String> copied;
    private final List<String> excluded;

    public FilterResult()
    {
        this.forced = new ArrayList<>();
        this.copied = new ArrayList<>();
        this.excluded = new ArrayList<>();
    }

    public void addForced(String entry)
    {
        this.forced.add(entry);
    }

    public void addCopied(String entry)
    {
        this.copied.add(entry);
    }

    public void addExcluded(String entry)
    {
        this.excluded.add(entry);
    }

    /**
     * Getters return the live lists, not copies.
     */
    public List<String> getForced()
    {
        return this.forced;
    }

    public List<String> getCopied()
    {
        return this.copied;
    }

    public List<String> getExcluded()
    {
        return this.excluded;
    }

    public boolean isHandled(String entry)
    {
        return this.forced.contains(entry) || this.copied.contains(entry);
    }

}
