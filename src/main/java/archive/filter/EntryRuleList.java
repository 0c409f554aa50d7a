/*
 * Collects filter rules in insertion order: file and directory exclusions, and entries to insert
 * with their streams. Adding an entry whose ArchiveEntry equals a stored one either keeps the old
 * one, when overwrite is false, or replaces it and moves it to the end. Adding a file or directory
 * exclusion first removes stored entries whose names it covers, so the later rule wins. getRules
 * hands out a copy, which ArchiveFilter takes once at construction.
 */
package archive.filter;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.ArchiveEntry;

public final class EntryRuleList
{
    /**
     * LinkedHashSet keeps insertion order, which ArchiveFilter follows when writing entries;
     * EntryRule defines no equals, so set membership is by reference.
     */
    private final Set<EntryRule> entries;

    public EntryRuleList()
    {
        this.entries = new LinkedHashSet<>();
    }

    public void addStreamEntry(ArchiveEntry archiveEntry, InputStream inputStream)
    {
        addStreamEntryWithOverwrite(archiveEntry, inputStream, true);
    }

    public void addStreamEntryWithOverwrite(ArchiveEntry archiveEntry, InputStream inputStream, boolean overwrite)
    {
        putEntry(new EntryRule(archiveEntry, inputStream, overwrite));
    }

    public void putEntry(EntryRule newEntry)
    {
        // Only KIND_ENTRY rules with a stream are stored; any other rule passed here is silently
        // dropped, so exclusions must go through putRule.
        if ((EntryRule.KIND_ENTRY == newEntry.getKind()) && (newEntry.getInputStream() != null))
        {
            if (!this.entries.isEmpty())
            {
                Iterator<EntryRule> iterator = this.entries.iterator();

                while (iterator.hasNext())
                {
                    EntryRule entry = iterator.next();

                    // Duplicates are detected with ArchiveEntry.equals rather than by name; name
                    // rules are skipped.
                    if ((entry.getKind() != EntryRule.KIND_ENTRY) || (entry.getArchiveEntry() == null)
                            || !entry.getArchiveEntry().equals(newEntry.getArchiveEntry()))
                    {
                        continue;
                    }

                    // 保持原有 入口 并 不覆写
                    if (!newEntry.shouldOverwrite())
                    {
                        // The first entry wins when overwrite is false: the new one is discarded
                        // and the stored one keeps its place.
                        return;
                    }

                    // 如果不保持原有的 入口, 并且 覆写, 那么, 移除原有的 入口, 并 在后面添加新的 入口
                    iterator.remove();
                    // Removing then adding moves the replacement to the end of the order, e.g.
                    // entries A, B, C with a new A become B, C, A.
                    this.entries.add(newEntry);

                    return;
                }
            }

            this.entries.add(newEntry);
        }
    }

    public void putRule(EntryRule newRule)
    {
        // Only file or directory rules are stored here; other kinds are dropped.
        if (((EntryRule.KIND_FILE == newRule.getKind()) || EntryRule.KIND_DIRECTORY == newRule.getKind()) && (newRule
                .getName() != null))
        {
            String ruleName = newRule.getName();

            if (ruleName != null)
            {
                if (!this.entries.isEmpty())
                {
                    Iterator<EntryRule> iterator = this.entries.iterator();

                    while (iterator.hasNext())
                    {
                        EntryRule entry = iterator.next();

                        if ((entry.getKind() != EntryRule.KIND_ENTRY) || (entry.getArchiveEntry() == null))
                        {
                            continue;
                        }

                        String filename = entry.getArchiveEntry().getName();
                        if (filename == null)
                        {
                            continue;
                        }

                        // 移除 存在进规则中的 文件
                        if ((EntryRule.KIND_FILE == newRule.getKind()) && ruleName.equals(filename))
                        {
                            // A file rule removes a queued entry with exactly the same name, so
                            // the exclusion overrides an earlier insert.
                            iterator.remove();

                            continue;
                        }

                        // For a directory rule named lib, lib/a.so and lib/x/b.so match, while lib
                        // itself and libs/a.so do not; Pattern.quote keeps dots or other regex
                        // characters in the name literal.
                        if ((EntryRule.KIND_DIRECTORY != newRule.getKind())
                                || !filename.matches(Pattern.quote(ruleName) + "/.*"))
                        {
                            continue;
                        }

                        // 移除 存在进规则中的 文件 和 目录
                        iterator.remove();
                    }
                }
            }

            // Added after pruning; an entry added later through putEntry is not checked against
            // this rule.
            this.entries.add(newRule);
        }
    }

    /**
     * 添加到 文件黑名单
     */
    public void addFile(String filename)
    {
        putRule(new EntryRule(filename, EntryRule.KIND_FILE));
    }

    /**
     * 添加到 文件目录黑名单
     *
     * @param filename 需要黑名单的 文件目录
     */
    public void addDirectory(String filename)
    {
        putRule(new EntryRule(filename, EntryRule.KIND_DIRECTORY));
    }

    public Set<EntryRule> getRules()
    {
        // Returns a copy, so callers may remove rules from it without altering this list.
        return new LinkedHashSet<>(this.entries);
    }
}
