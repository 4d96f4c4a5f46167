/*
 * Builds and queries two Lucene indexes on disk. The per-file index stores each file's whole text
 * with its date, size and a short abstract. The per-line index, in a "subIndex" subfolder, stores
 * each non-blank line under the same "fileno" key. configure sets the shared static state and, in
 * every mode but 0, opens both writers. indexPaths then counts the files, walks the folders
 * recursively through indexFile, closes the writers and saves where a failed run stopped, so a
 * later mode 3 run can resume there. The search, listing and line methods open their own readers
 * and report through the listener given to setListener; all state is static, so only one
 * configuration is live at a time.
 */
package app.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.spans.SpanNearQuery;
import org.apache.lucene.search.spans.SpanQuery;
import org.apache.lucene.search.spans.SpanTermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

import ui.NumberedLine;
import ui.ResultRow;
import ui.UiController;
import ui.Utils;

/*
 * 说明：本类用于创建、管理和搜索索引。
 * 主要方法：
 *  configure(XmlConfig config, long lcreated,int mode, RuleTable rules, String index);
 *  indexPaths(String paths, String excludedFile);
 *  search(String queryString);
 *  getLines(String path);
 *  closeWriters();
 *  indexLines(java.lang.StringBuffer text, String path);
 *  
 */

public final class FileIndexer {
	/**
	 * Analyzer paired with fileWriter; openWriters replaces both and closeWriters closes both.
	 */
	private static Analyzer analyzer;
	/**
	 * Receives progress, hits and stop requests. The indexing, removal, search and listing methods
	 * dereference it without a null check, so setListener must run first.
	 */
	private static UiController listener;
	/**
	 * Compared by exact string equality with each folder and file path in isStopFile.
	 */
	private static String stopFile ; // 中断file name
	/**
	 * Folder of the per-file index; the per-line index is its "\subIndex" subfolder. Both are
	 * rebuilt by configure.
	 */
	private static String indexDir;
	private static String baseDir;
	private static long createdTime; // 索引创建时间
	private static IndexWriter fileWriter; // file索引写入器
	/**
	 * Overwritten by settings.getMaxLine() in configure. It caps the sorted hits search fetches
	 * before excluded paths are filtered out.
	 */
	private static int maxHits = 200; // 搜索结果的最大数目
	/**
	 * Hit cap for getLines and searchLines; a file with more indexed lines than this returns only
	 * this many.
	 */
	private static int maxResults = 567860;	
	private static String excludePattern = ""; // 需要排除的file types
	/**
	 * Set by countFiles to the number of non-directory entries under the non-excluded folders and
	 * passed to the listener as the progress total.
	 */
	private static int lineCount; // 用于显示indexing进度条时,使用的全部file记录数
	/**
	 * Incremented by indexFolder for each file entry that returns 0, including .pst and filtered
	 * files, so it advances in step with lineCount.
	 */
	private static int indexedCount; // 已经创建了index的file记录数
	private static Analyzer lineAnalyzer;
	private static IndexWriter lineWriter; // 用于创建line级别的索引
	private static XmlConfig settings;
	/**
	 * Set in configure: 0 opens no writers, and 3 also enables the resume check in checkStopFile.
	 */
	private static int mode;
	private static int stopMode ; // 记录程序上次中断的方式，0为索引action失败中断，1为用户手工中断
	private static int stopThreshold ; // 上次中断处理的返回值
	/**
	 * Read only in mode 3. While it is false, checkStopFile rejects paths until one equals
	 * stopFile; after that it stays true and later paths pass.
	 */
	public static boolean stopMatched = true; // 此变量用于进行中断点的检查
	/**
	 * Path where indexing failed or a file was skipped. indexPaths saves it as the interrupted
	 * file name when a run ends negative, and configure clears it.
	 */
	private static String stopPath = "";
	/**
	 * Set from checkStopFile by both indexFolder and indexFile; indexFile returns without indexing
	 * when it is false.
	 */
	private static boolean accepted; // 用于指示，该file是否需要索引

	/**
	 * Returns false and logs when any step throws, for example when a writer cannot open its
	 * folder. A negative lcreated is only printed and is still used in the folder path: base dir,
	 * then createdTime, then the index name, joined by Utils.joinPath.
	 */
	public static boolean configure(XmlConfig config, long lcreated,int searchMode, RuleTable rules, String index) {
		try {
			stopPath = "";
			settings = config;
			createdTime = lcreated;
			if (createdTime < 0) {
				System.out.println("invalid parameter: lcreated < 0");
			}
			maxHits = settings.getMaxLine();
			excludePattern = settings.getExcludedFileType();
			baseDir = settings.getIndexDir();
			indexDir = Utils.joinPath(baseDir, String.valueOf(createdTime));
			indexDir = Utils.joinPath(indexDir, index);
			mode = searchMode;
			// Mode 3 also loads the record of the last interrupted run (skip flag, file name,
			// return value) that checkStopFile uses to skip files already done.
			if (mode == 3) {
				stopMode = settings.getInterruptedFileSkipFlag();
				stopFile = settings.getInterruptedFileName();
				System.out.println("stopfile="+stopFile);
				stopThreshold = settings.getLasttimeReturnValue();
				openWriters();
			} else {
				if (mode != 0) {
					openWriters();
				}
			}
		} catch (Exception e) {
			Utils.log(e.getMessage());
			System.out.println(e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Closes any previous analyzer and writer before opening new ones, so repeated configure calls
	 * do not leave writers locking the same folders. Each writer gets its own analyzer.
	 * IndexWriterConfig defaults to create-or-append, so existing index content is kept and added
	 * to.
	 */
	private static void openWriters() throws IOException {
		if (analyzer != null) {
			analyzer.close();
			analyzer = null;
		}

		analyzer = new JapaneseAnalyzer();
		final IndexWriterConfig fileConf = new IndexWriterConfig(
				Version.LUCENE_35, analyzer);
		if (fileWriter != null) {
			fileWriter.close();
			fileWriter = null;
		}
		fileWriter = new IndexWriter(FSDirectory.open(new File(indexDir)),
				fileConf);

		if (lineAnalyzer != null)
			lineAnalyzer.close();
		lineAnalyzer = new JapaneseAnalyzer();
		final IndexWriterConfig lineConf = new IndexWriterConfig(
				Version.LUCENE_35, lineAnalyzer);
		if (lineWriter != null) {
			lineWriter.close();
		}
		lineWriter = new IndexWriter(FSDirectory.open(new File(indexDir
				+ "\\subIndex")), lineConf);
	}

	/*
	 * 关闭索引写入器
	 */
	public static void closeWriters() {
		// Closing each writer commits its pending adds and deletes, so readers opened by search or
		// getLines see new documents only after this runs. Each writer is closed before its
		// analyzer, and every field is nulled so openWriters can start fresh.
		try {
			if (fileWriter != null) {
				fileWriter.close();
				fileWriter = null;
			}
			if (analyzer != null) {
				analyzer.close();
				analyzer = null;
			}
			if (lineWriter != null) {
				lineWriter.close();
				lineWriter = null; 
			}
			if (lineAnalyzer == null)
				return;
			lineAnalyzer.close();
			lineAnalyzer = null;
		} catch (Exception e) {
			Utils.log(e.getMessage());
		}
	}

	/**
	 * Returns true for every path unless mode is 3, the last return value was nonzero and
	 * stopMatched is false. In that case paths before stopFile give false. When the path equals
	 * stopFile, a last run that failed (skip flag not 1) gives true, so that file is retried. A
	 * skip flag of 1 gives false, so that file is passed over too.
	 */
	private static boolean checkStopFile(String path) {
		boolean result = true;
		// 如果是手工索引，并且线程返回值非0，并且stopmatched为false，则需要检查
		if (mode == 3) {	
			if (stopThreshold != 0 && stopMatched == false) {
				stopMatched = isStopFile(path);
				// 如果上次是因为索引失败被中断，则包括当前file也索引一遍
				if (stopMatched == true && stopMode != 1 ) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * A null stopFile throws inside the try; the exception is logged and the result is false.
	 */
	private static boolean isStopFile(String path) {
		boolean result = false;
		try {
			if (stopFile.equals(path)) {
				result = true;
			}
		} catch (Exception e) {
			Utils.log(e.getMessage());
		}
		return result;
	}

	/**
	 * Walks depth-first. Subfolders whose absolute path matches an excluded pattern are pruned.
	 * The first nonzero result from any file or subfolder (1 for a stop request, -1 for a failure)
	 * ends the whole walk and is passed up. A missing path, a non-directory or an exception gives
	 * 0.
	 */
	private static int indexFolder(String file, String[] excluded) {
		int result = 0;
		try {
			Utils.log("createIndex4Folder:" + file);
			final File folder = new File(file);
			if (!folder.exists() || !folder.isDirectory()) {
				Utils.log("Parameter is not a directory");
				return 0;
			}
			if (listener.isStopRequested()) {
				listener.setInterruptedPath(folder.getCanonicalPath());
				return 1;
			}
			// The folder path itself is checked against stopFile, so resuming can also match at a
			// folder.
			accepted = checkStopFile(file); // 检查是否是中断文件
			final File[] files = folder.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						if (!Utils.matchesAny(files[i].getAbsolutePath(),
								excluded)) {
							result = indexFolder(files[i].getAbsolutePath(),
									excluded);
							if (result != 0)
								return result;
						}
					} else {
						String ext = Utils.getExtension(files[i]
								.getCanonicalPath());
						// 排除邮件PST file
						if ("pst".equalsIgnoreCase(ext)) {
							result = 0;
						} else {
							result = indexFile(files[i]);
						}
						// Files with extension pst never reach indexFile but still count toward
						// indexedCount.
						if (result != 0)
							return result;
						indexedCount++;
					}
				}
			}
		} catch (Exception e) {
			Utils.log(e.getMessage());
		}
		return result;
	}

	/**
	 * Returns 0 when the file is indexed, filtered out, skipped or has no text. It returns 1 on a
	 * stop request and -1 on extraction failure or any exception, which also sets stopPath. A
	 * failure or a skip signals the listener before returning.
	 */
	public static int indexFile(File file) {
		int result = 0;
		try {
			if (listener.isStopRequested()) {
				listener.setInterruptedPath(file.getCanonicalPath());
				return 1;
			}
			String fileObj = settings.getFileObject();
			if (!fileObj.isEmpty()) {
				if (!Utils.matchesFilter(file.getCanonicalPath(), fileObj))
					return result;
			}
			// Files matching excludePattern, the three named log files and oversized files fall
			// through to return 0 with no listener callback.
			if (!Utils.matchesExclude(file.getCanonicalPath(), excludePattern,
					false)) {
				String filename = file.getName();
				if (!"searchplusplus.log".equals(filename)
						&& !"hook.log".equals(filename)
						&& !"unhandledFile.log".equals(filename)) {
					// A maxFileSize of 0 or less means no limit, and a length of 0 always passes.
					// For example, with a limit of 1000, a 1500-byte file is left out.
					if (settings.getMaxFileSize() <= 0
							|| file.length() <= 0
							|| (file.length() > 0
									&& file.length() <= settings.getMaxFileSize())) {
						// skip processed one
						accepted = checkStopFile(file.getCanonicalPath());
						if (accepted == false) {
							Utils.log("skip:" + file.getCanonicalPath());
							return result;
						}
						Utils.log("index:" + file.getCanonicalPath());
						// This value, not the canonical path, is what extraction reads and what
						// both indexes store as "fileno", so removal and lookups must use the same
						// Utils.fileNumber form.
						String path = Utils.fileNumber(file);
						listener.indexingFile(path, lineCount, indexedCount,
								listener.isStopRequested());
						String content = TextExtractor.extractText(path,settings);
						// Empty text adds nothing to either index but is still reported through
						// fileIndexed.
						if (!content.isEmpty()) {
							if (Utils.RESULT_FAILED.equals(content)) {
								listener.setInterruptedPath(file.getCanonicalPath());
								stopPath = file.getCanonicalPath();
								return -1; // 记录处理结果，中断索引
							}
							if (Utils.RESULT_SKIPPED.equals(content)) {
								listener.setInterruptedPath(file.getCanonicalPath());
								stopPath = file.getCanonicalPath();
								listener.fileSkipped(stopPath);
								return 0; // 跳过该文件
							}
							// Only "contents" is analyzed and searchable as text. The date, key,
							// abstract and size are stored whole, for sorting, exact lookup and
							// display.
							Document doc = new Document();
							doc.add(new Field("contents", content, Store.NO,
									Index.ANALYZED));
							long modified = Utils.lastModified(file); // 取得最终修改时间
							doc.add(new Field("filedate", String.valueOf(modified), Store.YES,
									Index.NOT_ANALYZED));
							doc.add(new Field("fileno", path, Store.YES,
									Index.NOT_ANALYZED));
							// 取得abstract
							String fixfileinfo = "";
							if (TextExtractor.isPdfHandled()) {
								fixfileinfo = "PageInfoExtracted";
							} else {
								fixfileinfo = "";
							}

							StringBuffer fileinfo = new StringBuffer(
									fixfileinfo);
							StringBuffer lcontent = new StringBuffer(content);
							String s = lcontent.toString();
							// Example: "  Hello\r\nworld  " is trimmed, cut to at most 180 chars
							// and its space runs and line breaks collapsed, giving "Hello
							// world...". When TextExtractor reports PDF handling,
							// "PageInfoExtracted" is put in front.
							s = s.trim(); // 去除左右空格
							if (s.length() > 180) {
								lcontent = new StringBuffer(s.substring(0, 180)
										.replaceAll("( )+|\\r\\n|\\r|\\n", " "));
							} else {
								lcontent = new StringBuffer(s.replaceAll(
										"( )+|\\r\\n|\\r|\\n", " "));
							}
							if (lcontent.length() > 180) {
								StringBuffer lstringbuilder = new StringBuffer(
										lcontent.substring(0, 180));
								fileinfo.append(lstringbuilder + "...");
							} else {
								fileinfo.append(lcontent + "...");
							}
							String stringfileinfo = fileinfo.toString();
							doc.add(new Field("filesubstract", stringfileinfo,
									Store.YES, Index.NOT_ANALYZED));
							long fsize = file.length();
							String sfsize = String.valueOf(fsize);
							doc.add(new Field("filesize", sfsize, Store.YES,
									Index.NOT_ANALYZED));
							// The file document is added before its lines, so an exception inside
							// indexLines leaves the file entry without all of its lines.
							fileWriter.addDocument(doc);
							indexLines(new StringBuffer(content), path);
						}
						listener.fileIndexed(path, lineCount, indexedCount,
								listener.isStopRequested());
					}
				}
			}
		} catch (Exception ex) {
			Utils.log(ex.getMessage());
			// Any exception here, including one thrown while adding documents, ends the whole run
			// through the -1 result.
			stopPath = file.getAbsolutePath();
			result = -1; // 索引失败，中断索引
		}
		return result;
	}

	/**
	 * Does nothing once a stop is requested. If a stop arrives after the file deletions, the line
	 * index keeps its entries for this key. Exceptions are logged and not passed on.
	 */
	public static void removeFromIndex(File file) {
		if (listener.isStopRequested())
			return;
		try {
			String path = Utils.fileNumber(file);
			fileWriter.deleteDocuments(new Term("fileno", path));
			// Also deletes every key that starts with the path followed by a backslash, so
			// removing a folder clears the entries beneath it.
			WildcardQuery query = new WildcardQuery(new Term("fileno", path
					+ "\\*")); // 删除子目录下的索引
			fileWriter.deleteDocuments(query);
			boolean tag = listener.isStopRequested();
			if (!tag) {
				try {
					lineWriter.deleteDocuments(new Term("fileno", path));
					query = new WildcardQuery(new Term("fileno", path + "\\*"));
					lineWriter.deleteDocuments(query);
				} catch (Exception e) {
					Utils.log(e.getMessage());
				}
			}
			listener.fileRemoved(path, listener.isStopRequested());
		} catch (Exception e) {
			Utils.log(e.getMessage());
		}
	}

	/*
	 * 主要步骤有： 
	 * 1. 以；分割filepaths、excludedfiles
	 * 2. countFiles(filepath, excludedfiles)
	 * 3. indexFolder(filepath, excludedfiles)
	 * 4. closeWriters()
	 */
	public static int indexPaths(String filepathstring,
			String excludedfilestring) throws InterruptedException {
		// Paths and exclusions are separated by semicolons. Counting runs over all paths first so
		// the listener has a total before indexing starts. The writers are closed in every case,
		// so configure must run again before the next indexing run.
		listener.indexBuildStarted(filepathstring, listener.isStopRequested());
		int result = 0;
		String[] filepaths = filepathstring.split(";");
		String[] excludedfiles = null;
		if (excludedfilestring != null) {
			// An empty exclusion string becomes null, which Utils.matchesAny receives for every
			// folder.
			excludedfiles = (excludedfilestring.length() == 0) ? null
					: excludedfilestring.split(";");
		}
		listener.countingStarted(listener.isStopRequested());
		lineCount = 0;
		for (String filepath : filepaths) {
			boolean tag = countFiles(filepath, excludedfiles);
			if (!tag)
				break;
		}
		listener.countingEnded(listener.isStopRequested());
		indexedCount = 0;
		result = 0;
		// Reset before walking, because indexFile returns early while accepted is false.
		accepted = true;
		for (String filepath : filepaths) {
			result = indexFolder(filepath, excludedfiles);
			if (result != 0)
				break;
		}
		Utils.log("IndexWriter closing...");
		closeWriters();
		// A negative result saves state for resuming: progress "0", skip flag 0 for -1 (retry the
		// file) and 1 for any other negative, stopPath when set, and the return value. A stop
		// request returns 1 and saves none of this.
		if (result < 0) {
			settings.setProgress("0");
			if (result == -1) {
				settings.setInterruptedFileSkipFlag(0);
			} else {
				settings.setInterruptedFileSkipFlag(1);
			}
			if (!stopPath.isEmpty()) {
				settings.setInterruptedFileName(stopPath);
			}
			settings.setLasttimeReturnValue(result);
			settings.save();
			// On -1 the process exits after flushing the log and a short pause, so callers never
			// see that return.
			if (result == -1) {
				Utils.flushLog();
				Thread.sleep(100);
				System.exit(1);
			}
		}
		return result;
	}

	/**
	 * Uses the same pruning as indexFolder so the total matches what the walk visits. It returns
	 * false only on a stop request, which ends counting early. Missing paths and exceptions still
	 * return true.
	 */
	private static boolean countFiles(String file, String[] excluded) {
		try {
			File folder = new File(file);
			if (!folder.exists() || !folder.isDirectory()) {
				return true;
			}
			if (listener.isStopRequested()) {
				return false;
			}
			File[] files = folder.listFiles();
			int count = 0;
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						if (!Utils.matchesAny(files[i].getAbsolutePath(),
								excluded)) {
							boolean b = countFiles(files[i].getAbsolutePath(),
									excluded);
							if (!b)
								return false;
						}
					} else {
						count++;
					}
				}
			}
			// Each folder adds only its direct file entries; subfolders add their own in their
			// recursive calls.
			lineCount += count;
		} catch (Exception e) {
			Utils.log(e.getMessage());
		}
		return true;
	}

	/**
	 * Splits on CRLF or LF only, so a lone CR stays inside a line. Whitespace-only lines are
	 * skipped and do not advance lineno, so "a\n\n b" gives lineno 1 "a" and lineno 2 " b". A stop
	 * request ends the loop and leaves the file's lines partly indexed.
	 */
	private static void indexLines(StringBuffer lines, String path) throws IOException {
		int lineno = 0;
		String sLines = lines.toString();
		String[] rLines = sLines.split("\\r\\n|\\n");
		for (String line : rLines) {
			if (listener.isStopRequested())
				break;
			if (!line.isEmpty()) {
				if (!line.trim().isEmpty()) {
					lineno++;
					Document doc = new Document();
					doc.add(new Field("lineno", String.valueOf(lineno),
							Store.YES, Index.NOT_ANALYZED));
					doc.add(new Field("linecontent", line, Store.YES,
							Index.ANALYZED));
					doc.add(new Field("fileno", path, Store.YES,
							Index.NOT_ANALYZED));
					lineWriter.addDocument(doc);
				}
			}
		}
	}
	
	/**
	 * Example: "(cat AND dog)" loses its parentheses and operator, is split on spaces into "cat"
	 * and "dog", and each part is tokenized; the results are joined as "<cat>|<dog>". This string
	 * is only passed to the listener for highlighting and is never used as a query.
	 */
	private static String toHighlightQuery(String queryString){
		String str = queryString.replace("(", "");
		str = str.replace(")", "");
		str = str.replaceAll("\\b(AND|NOT|OR)\\b", "");
		String[] arr = str.split(" +");
		JapaneseAnalyzer jpanalyzer = new JapaneseAnalyzer();
		String qhighlighttext = "";
		for (String element : arr) {
			String qtext = jpanalyzer.tokenize(element);
			if (qhighlighttext.isEmpty()){
				qhighlighttext = qtext;
			} else {
				qhighlighttext += "|"+qtext;
			}
		}
		jpanalyzer.close();
		return qhighlighttext;
	}
	
	/**
	 * Results go to the listener, not to the caller. Any exception after hits start arriving is
	 * swallowed, so only the rows already sent are reported. searchEnded is always called from
	 * finally, with the count and highlight text gathered so far.
	 */
	public static void search(String queryString) throws IOException {
		IndexReader reader = null;
		IndexSearcher searcher = null;
		int hitCount = 0;
		Directory directory = null;
		String qhighlighttext = "";
		JapaneseAnalyzer jpanalyzer = null;
		try {
			Utils.log("Search key:"+queryString);
			listener.searchStarted(listener.isStopRequested());
			directory = FSDirectory.open(new File(indexDir));
			reader = IndexReader.open(directory);
			searcher = new IndexSearcher(reader);
			jpanalyzer = new JapaneseAnalyzer();
			Query query = null;
			int proximity = Utils.proximityOf(queryString);
			// A proximity query always searches the two fixed terms from Utils in order, within
			// the returned distance; the words typed are not used in the query itself.
			if (-1 != proximity) {
				SpanTermQuery firstTerm = new SpanTermQuery(new Term("contents", Utils.NEAR_TERM_A));
				SpanTermQuery secondTerm = new SpanTermQuery(new Term("contents", Utils.NEAR_TERM_B));
				SpanNearQuery spanNearQuery = new SpanNearQuery(new SpanQuery[] {firstTerm, secondTerm }, proximity, true);
				query = spanNearQuery;
				qhighlighttext = queryString;	
				// Only a query of exactly three space-separated parts gets highlight text. For
				// example, "\"abc\" x \"def\"" has its outer quotes stripped from the first and
				// last parts and gives marker|abc|def. Any other shape gives an empty string.
				String[] arr = queryString.split(" ");
				if (arr.length != 3) {
					qhighlighttext = "";
				} else {
					if (arr[0].startsWith("\"")){arr[0] = arr[0].substring(1);}
					if (arr[0].endsWith("\"")){arr[0] = arr[0].substring(0,arr[0].length()-1);}
					if (arr[2].startsWith("\"")){arr[2] = arr[2].substring(1);}
					if (arr[2].endsWith("\"")){arr[2] = arr[2].substring(0,arr[2].length()-1);}
					qhighlighttext = Utils.RANGE_SEARCH_MARKER+"|"+arr[0]+"|"+arr[2];
				}
				
			} else {
				final QueryParser parser = new QueryParser(	Version.LUCENE_35, "contents", jpanalyzer);
				query = parser.parse(queryString);
				qhighlighttext = toHighlightQuery(queryString);
			}
			Utils.log("parsed query:"+qhighlighttext);
			boolean reverse = false;
			// filedate is sorted as a long; sortOrder 0 puts the largest modification value first.
			if (Utils.sortOrder == 0) {
				reverse = true;
			}
			SortField sortField = new SortField("filedate", SortField.LONG,
					reverse);
			Sort sort = new Sort(sortField);
			// Exclusion is applied after fetching the top maxHits, so fewer rows than maxHits may
			// reach the listener.
			TopFieldDocs hits = searcher.search(query, maxHits, sort);
			for (ScoreDoc hit : hits.scoreDocs) {
				Document doc = searcher.doc(hit.doc);
				String path = doc.get("fileno");
				if (!Utils.matchesExclude(path, excludePattern, true)) {
					ResultRow row = new ResultRow();
					row.path = doc.get("fileno");
					row.info = doc.get("filesubstract");
					if (!listener.isStopRequested()) {
						boolean tag = listener.hitFound(row,
								listener.isStopRequested());
						// Counts only rows the listener accepts, so the reported total can be
						// lower than the rows offered.
						if (tag)
							hitCount++;
					} else {
						break;
					}
				}
			}
			Utils.log(  "Number of hits:" + hitCount );
		} catch (Exception e) {
			// 搜索失败时只报告已找到的结果
		} finally {
			if (jpanalyzer != null) {
				jpanalyzer.close();
			}
			if (reader != null) {
				reader.close();
			}
			if (searcher != null) {
				searcher.close();
			}
			if (directory != null) {
				directory.close();
			}
			listener.searchEnded(hitCount,qhighlighttext);
		}
	}

	/**
	 * Scans every document id in the per-file index, skipping deleted ones, and builds
	 * "fileno;filedate;filesize" strings. On an exception it returns whatever was collected. After
	 * a stop request the partial list is returned unsorted; otherwise it is sorted as plain
	 * strings, which orders it by fileno first.
	 */
	public static List listIndexed() {
		listener.listingStarted();
		List list = new ArrayList();
		try {
			FSDirectory directory = FSDirectory.open(new File(indexDir));
			IndexReader indexReader = IndexReader.open(directory);
			for (int i = 0; i < indexReader.maxDoc(); i++) {
				System.out.println("indexSavingFolder, indexReader.maxDoc()=" + indexDir
						+ indexReader.maxDoc());
				if (listener.isStopRequested()) {
					System.out.println("myinterface.stop is true");
					break;
				}
				if (!indexReader.isDeleted(i)) {
					Document doc = indexReader.document(i);
					String entry = doc.get("fileno") + ";"
							+ doc.get("filedate") + ";"
							+ doc.get("filesize");
					list.add(entry);
					listener.fileListed(doc.get("fileno"));
				}
			}
			indexReader.close();
			directory.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			Utils.log(e.getMessage());
		}
		if (!listener.isStopRequested()) {
			if (list.size() != 0)
				Collections.sort(list);
		}
		return list;
	}

	/**
	 * Returns only the line texts stored under this exact key. No sort is applied, unlike
	 * searchLines, so the order follows search ranking rather than the lineno field. Lines beyond
	 * maxResults are dropped.
	 */
	public static String[] getLines(String path) throws IOException {
		FSDirectory directory = FSDirectory.open(new File(indexDir
				+ "\\subIndex"));
		IndexReader indexReader = IndexReader.open(directory);
		IndexSearcher indexSearcher = new IndexSearcher(indexReader);
		JapaneseAnalyzer jpanalyzer = new JapaneseAnalyzer();
		Query query = new TermQuery(new Term("fileno", path));
		TopDocs hits = indexSearcher.search(query, maxResults);
		String[] lines = new String[hits.scoreDocs.length];
		int j = 0;
		for (ScoreDoc hit : hits.scoreDocs) {
			Document doc = indexSearcher.doc(hit.doc);
			NumberedLine item = new NumberedLine();
			item.secondary = doc.get("linecontent");
			item.primary = doc.get("lineno");
			lines[j] = item.secondary;
			j++;
		}
		jpanalyzer.close();
		indexSearcher.close();
		indexReader.close();
		directory.close();
		return lines;
	}

	/**
	 * Returns the lines of one file that match the query, as lineno and text pairs. A parse error
	 * is thrown to the caller.
	 */
	public static NumberedLine[] searchLines(String path, String queryString) throws IOException, ParseException {
		JapaneseAnalyzer jpanalyzer = new JapaneseAnalyzer();
		Query query = null;
		final QueryParser parser = new QueryParser(	Version.LUCENE_35, "linecontent", jpanalyzer);
		// 用于处理简单的邻近搜索
		int proximity = Utils.proximityOf(queryString);
		if (-1 != proximity) {
			SpanTermQuery firstTerm = new SpanTermQuery(new Term("linecontent",
					Utils.NEAR_TERM_A));
			SpanTermQuery secondTerm = new SpanTermQuery(new Term("linecontent",
					Utils.NEAR_TERM_B));
			SpanNearQuery spanNearQuery = new SpanNearQuery(
					new SpanQuery[] { firstTerm, secondTerm }, proximity, true);
			query = spanNearQuery;
		} else {
			query = parser.parse(queryString);
		}
		// 查询解析成功后再打开索引，解析失败时不留下未关闭的索引
		FSDirectory directory = FSDirectory.open(new File(indexDir
				+ "\\subIndex"));
		IndexReader indexReader = IndexReader.open(directory);
		IndexSearcher indexSearcher = new IndexSearcher(indexReader);
		// Both clauses are required, so matching lines from other files are left out.
		BooleanQuery bQuery = new BooleanQuery();
		bQuery.add(query, BooleanClause.Occur.MUST);
		Query query2 = new TermQuery(new Term("fileno", path));
		bQuery.add(query2, BooleanClause.Occur.MUST);
		SortField sortField = new SortField("lineno", SortField.LONG);
		Sort sort = new Sort(sortField);
		TopFieldDocs hits = indexSearcher.search(bQuery, maxResults, sort);
		NumberedLine[] lines = new NumberedLine[hits.scoreDocs.length];
		int j = 0;
		for (ScoreDoc hit : hits.scoreDocs) {
			Document doc = indexSearcher.doc(hit.doc);
			NumberedLine item = new NumberedLine();
			item.secondary = doc.get("linecontent");
			item.primary = doc.get("lineno");
			lines[j] = new NumberedLine();
			lines[j].secondary = item.secondary;
			lines[j].primary = item.primary;
			System.out.println("lineno:"+item.primary);
			j++;
		}
		jpanalyzer.close();
		indexSearcher.close();
		indexReader.close();
		directory.close();
		return lines;
	}

	/**
	 * Must be called before the methods that report progress or check for stop requests.
	 */
	public static void setListener(UiController listener) {
		FileIndexer.listener = listener;
	}
}
