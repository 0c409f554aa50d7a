package archive.filter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.compress.utils.IOUtils;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveEntry;

/**
 * Copies an archive while applying rules. Stream entries are written in, and entries matching file
 * or directory rules are left out.
 */
public class ArchiveFilter
{
    private final Set<EntryRule> existingRules;

    /**
     * Constructor.
     *
     * @param ruleList rule list
     */
    public ArchiveFilter(EntryRuleList ruleList)
    {
        // Snapshot taken once here. Rules added to the list afterwards are not seen by this
        // filter.
        this.existingRules = ruleList.getRules();
    }

    /**
     * Copies an entry from the input stream to the outputStream.
     *
     * @param inputStream   The input stream to copy.
     * @param outputStream  The output stream to write to.
     * @param archiveEntry the archive entry of <code>inputStream</code>.
     * @throws IOException When an I/O errors occurs.
     */
    public void copyEntry(InputStream inputStream, ArchiveOutputStream outputStream, ArchiveEntry archiveEntry)
            throws IOException
    {
        // Each entry is put, filled and closed before the next one starts.
        outputStream.putArchiveEntry(archiveEntry);
        IOUtils.copy(inputStream, outputStream);
        outputStream.closeArchiveEntry();
    }

    /**
     * Returns <code>true</code> if <code>entry</code> should be excluded.
     *
     * @param ruleList A list with entries which should be excluded.
     * @param entry The entry which should be tested.
     */
    public boolean isExcluded(final Set<EntryRule> ruleList, final ArchiveEntry entry)
    {
        String entryName = entry.getName();
        if (!ruleList.isEmpty())
        {
            for (EntryRule rule : ruleList)
            {
                int kind = rule.getKind();
                String ruleName = rule.getName();

                if ((kind == EntryRule.KIND_FILE) && entryName.equals(ruleName))
                {
                    return true;
                }

                // The trailing slash keeps "lib" from matching "library/x".
                if ((kind == EntryRule.KIND_DIRECTORY) && entryName.startsWith(ruleName + "/"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the entries from a zip archive to <code>outputStream</code>, which contains any of the entries from {@link EntryRuleList}. If any of those entries exists in the zip archive, the archive entry from the zip archive is skipped.
     *
     * @param zipFile zip file
     * @param outputStream output stream
     */
    public FilterResult copyZipFile(ZipFile zipFile, ArchiveOutputStream outputStream) throws IOException
    {
        return copyEntries(new ZipEntrySource(zipFile), outputStream);
    }

    /**
     * Copies the entries from a archive stream to <code>outputStream</code>, which contains any of the entries from {@link EntryRuleList}. If any of those entries exists in the archive stream, the archive entry from the archive stream is skipped.
     *
     * @param archiveInputStream input stream
     * @param outputStream output stream
     */
    public FilterResult copyStream(ArchiveInputStream archiveInputStream, ArchiveOutputStream outputStream) throws IOException
    {
        return copyEntries(new ArchiveStreamSource(archiveInputStream), outputStream);
    }

    public FilterResult copyEntries(EntrySource source, ArchiveOutputStream outputStream) throws IOException
    {
        FilterResult result = new FilterResult();
        // Working copy for each call, so the removals below never alter existingRules.
        Set<EntryRule> rules = new LinkedHashSet<>(this.existingRules);

        // 先把需要强制插入的规则提前加入
        for (Iterator<EntryRule> it = rules.iterator(); it.hasNext(); )
        {
            EntryRule filterRule = it.next();

            if (filterRule.getKind() == EntryRule.KIND_ENTRY && filterRule.shouldOverwrite())
            {
                copyEntry(filterRule.getInputStream(), outputStream, filterRule.getArchiveEntry());
                it.remove();
                result.addForced(filterRule.getArchiveEntry().getName());
            }
        }

        while (source.hasNext())
        {
            final ArchiveEntry entry = source.next();
            boolean filterEntry = true;

            for (Iterator<EntryRule> it = rules.iterator(); it.hasNext(); )
            {
                EntryRule filterRule = it.next();
                int ruleKind = filterRule.getKind();
                String entryName = entry.getName();

                if ((ruleKind == EntryRule.KIND_FILE) && (entryName != null))
                {
                    if (entryName.equals(filterRule.getName()))
                    {
                        filterEntry = false;
                        // no more use
                        it.remove();

                        result.addExcluded(entryName);
                        break;
                    }
                }
                else if ((ruleKind == EntryRule.KIND_DIRECTORY) && (entryName != null)
                        && entryName.startsWith(filterRule.getName() + "/"))
                {
                    // Directory rules stay in the set because many entries can fall under one
                    // directory.
                    filterEntry = false;

                    result.addExcluded(entryName);
                    break;
                }
            }

            // isHandled skips names already forced or copied, so the first entry with a given name
            // wins.
            if (filterEntry && !isExcluded(rules, entry) && !result.isHandled(entry.getName()))
            {
                copyEntry(source.getInputStream(), outputStream, entry);
                result.addCopied(entry.getName());
            }
        }

        // 处理之后, 再把需要强制插入的规则添加
        for (Iterator<EntryRule> it = rules.iterator(); it.hasNext(); )
        {
            EntryRule filterRule = it.next();

            if (filterRule.getKind() == EntryRule.KIND_ENTRY && !filterRule.shouldOverwrite() && !result
                    .isHandled(filterRule.getArchiveEntry().getName()))
            {
                copyEntry(filterRule.getInputStream(), outputStream, filterRule.getArchiveEntry());
                it.remove();
                result.addForced(filterRule.getArchiveEntry().getName());
            }
        }

        // Finishes the writer that the caller passed in.
        outputStream.finish();
        return result;
    }

    public interface EntrySource
    {
        boolean hasNext() throws IOException;

        ArchiveEntry next();

        InputStream getInputStream() throws IOException;
    }

    /**
     * hasNext advances the stream, so call it exactly once before each next(). getInputStream
     * returns the archive stream itself, not a per-entry stream.
     */
    public static class ArchiveStreamSource implements EntrySource
    {

        private final ArchiveInputStream stream;
        private ArchiveEntry currentEntry;

        public ArchiveStreamSource(ArchiveInputStream stream)
        {
            this.stream = stream;
        }

        @Override
        public boolean hasNext() throws IOException
        {
            return (currentEntry = this.stream.getNextEntry()) != null;
        }

        @Override
        public ArchiveEntry next()
        {
            return currentEntry;
        }

        @Override
        public InputStream getInputStream()
        {
            return this.stream;
        }

    }

    /**
     * Here next() advances and hasNext does not. getInputStream uses the entry from the last
     * next(), so call next() first.
     */
    public static class ZipEntrySource implements EntrySource
    {

        private final ZipFile zipFile;
        private final Enumeration<ZipArchiveEntry> entries;
        private ZipArchiveEntry currentEntry;

        public ZipEntrySource(ZipFile zipFile)
        {
            this.zipFile = zipFile;
            this.entries = zipFile.getEntries();
        }

        @Override
        public boolean hasNext()
        {
            return entries.hasMoreElements();
        }

        @Override
        public ArchiveEntry next()
        {
            return currentEntry = this.entries.nextElement();
        }

        @Override
        public InputStream getInputStream() throws IOException
        {
            return this.zipFile.getInputStream(currentEntry);
        }
    }

}
