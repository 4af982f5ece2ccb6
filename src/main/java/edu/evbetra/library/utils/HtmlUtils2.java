/*
 * Builds the HTML shown for exercise answers. Gson parses the JSON answer lists into
 * QuestionAnswer objects, or into plain string lists for the "choice" type. A layout code then
 * picks the rendering: 11 is one line of option labels, 21 is a bordered grid five answers wide,
 * 22 is one table per subquestion, and any other value gives one paragraph per subquestion. Option
 * indices become labels through AnswerLabels via parseIntSafe, and right/wrong flags are read
 * through isTrueValue. buildSubQuestionResults calls getCorrectOrPlaceholder and then
 * padAnswerLists to line up the lists before rendering them, and it also collects handwritten
 * process images with teacher voice notes. All methods are static and share no state; localized
 * strings are read from the Context on each call.
 */
package edu.evbetra.library.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.R;
import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.library.model.QuestionAnswer;
import edu.evbetra.library.model.SubQuestionResult;
import edu.evbetra.library.model.VoiceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 构建习题答案题目以及解析html代码方面的的工具类
 */
public class HtmlUtils2 {

    /**
     * Parses through Double, so "2.0" gives 2 and "3.7" truncates to 3. A string that is not a
     * number is logged and yields 0, so it still maps to the first option label instead of
     * aborting the render.
     */
    private static int parseIntSafe(String s) {
        int i = 0;
        try {
            i = Double.valueOf(s).intValue();
        } catch (NumberFormatException e) {
            Log.e("====_HtmlUtils", String.format("convert %s to int failed", s));
            e.printStackTrace();
        }
        return i;
    }

    /**
     * When emptyAnswer is false, the tag is replaced by the label at index choice; when it is
     * true, noAnswerTag itself is appended. The return value is the number of characters appended,
     * which callers add to a running length used for row estimates.
     */
    private static int appendOptionLabel(boolean emptyAnswer, String noAnswerTag, StringBuilder stringBuilder, int choice) {
        if (!emptyAnswer) {
            noAnswerTag = AnswerLabels.optionLabels[choice];
        }
        stringBuilder.append(noAnswerTag);
        return noAnswerTag.length();
    }

    /**
     * 获取单个题正确答案题目
     *
     * @return 获取到的html 字符串
     */
    public static String getCorrectAnswerHtml(Context context, String jsonanswers, String type, int formartType) {
        // Passes 0 as the main question order number, so the default layout numbers subquestions
        // by position: (1), (2), and so on.
        return buildCorrectAnswerHtml(context, jsonanswers, type, formartType, 0);
    }

    /**
     * 获取单个题正确答案题目
     *
     * @param context    context
     * @param jsonAnswer 要解析的json字符串
     * @param type       题目类型
     * @param formatType 排列方式
     * @return 获取到的html 字符串
     */
    public static String buildCorrectAnswerHtml(Context context, String jsonAnswer,
                                                String type, int formatType, int mainQuestionOrderNumber) {
        // A null or empty answer string returns an empty string before any resource is read or any
        // JSON is parsed.
        if (TextUtils.isEmpty(jsonAnswer)) {
            return "";
        }

        // The "or" text replaces the "$#$" separator between alternative answers. The label
        // strings head the rows and paragraphs built below.
        String or = context.getResources().getString(R.string.or);
        String questionrightlabel = context.getResources().getString(R.string.question_right_label);
        String questionOrder = context.getString(R.string.question_order);
        StringBuilder stringBuilder = new StringBuilder();

        List<QuestionAnswer> answers = new ArrayList<>();
        // The "choice" type forces layout 11 whatever formatType was passed, and its answer string
        // is never parsed as JSON, so answers stays empty for it.
        if ("choice".equals(type)) {
            formatType = 11;
        } else {
            answers = new Gson().fromJson(jsonAnswer,
                    new TypeToken<List<QuestionAnswer>>() {
                    }.getType());
        }

        // Layout codes: 11 prints the raw answer string as option labels, 21 builds a grid, 22
        // builds a table per subquestion, and any other value falls to the paragraph layout.
        switch (formatType) {
            case 11: {
                stringBuilder.append(questionrightlabel).append(" ");
                // Both "|" and "," act as separators, so "0|2" and "0,2" each yield two ids, and
                // each id is mapped to a label through parseIntSafe. Empty pieces, such as those
                // from a trailing comma, are skipped.
                String[] optIds = jsonAnswer.replace("|", ",").split(",");
                if (optIds == null)
                    return "";
                for (String optId : optIds) {
                    if (!TextUtils.isEmpty(optId)) {
                        stringBuilder.append("<span style=\"color:#41d3bd\">")
                                .append(AnswerLabels.optionLabels[parseIntSafe(optId)])
                                .append(" ").append("</span>");
                    }
                }
            }
            break;
            // Builds the grid in blocks of two rows: question order numbers on top, correct
            // answers below. Each row starts with a header cell and holds up to five answer
            // columns.
            case 21: {
                stringBuilder.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
                StringBuilder orderStringBuilder1 = new StringBuilder();
                StringBuilder orderStringBuilder2 = new StringBuilder();
                orderStringBuilder1.append("<tr><th align=\"center\" style=\"width:100px;font-weight: normal;border: 1px solid #999999\">")
                        .append(questionOrder).append("</th>");
                orderStringBuilder2.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">")
                        .append(questionrightlabel).append("</th>");
                for (int i = 0; i < answers.size(); i++) {
                    QuestionAnswer answer = answers.get(i);
                    List<String> selectIds = answer.subcontent.getCorrect();
                    String selectOpts = "";
                    for (int j = 0; j < selectIds.size(); j++) {
                        // All correct option labels for one subquestion are joined with no
                        // separator into a single cell.
                        selectOpts += AnswerLabels.optionLabels[parseIntSafe(selectIds.get(j))];
                    }
                    // Every fifth column gets a right border. isNeedDown marks the cells of the
                    // last block for a bottom border. With 7 answers, 7/5*5 = 5, so i = 5 and 6
                    // are bordered. With 10 answers the count divides evenly, so the last block
                    // starts at (10/5-1)*5 = 5 instead of at 10, where no cell exists.
                    boolean isRightEdge = (i + 1) % 5 == 0;
                    boolean isNeedDown = i >= answers.size() / 5 * 5;
                    if (answers.size() % 5 == 0) {
                        isNeedDown = i >= (answers.size() / 5 - 1) * 5;
                    }
                    orderStringBuilder1.append("<th align=\"center\" style=\"font-weight: normal;border-top: 1px solid #999999")
                            .append(isRightEdge ? ";border-right: 1px solid #999999" : "").append("\">")
                            .append(i + 1).append("</th>");
                    orderStringBuilder2.append("<th align=\"center\" style=\"font-weight: normal")
                            .append(isNeedDown ? ";border-bottom: 1px solid #999999" : "")
                            .append(isRightEdge ? ";border-right: 1px solid #999999" : "").append("\">")
                            .append("<span style=\"color:#41d3bd\">")
                            .append(selectOpts).append("</span>").append("</th>");
                    // After the last answer, a partly filled block is padded with empty cells so
                    // every row is five columns wide. With 7 answers, i = 6, (i+1)%5 = 2, and
                    // remainGarbigeCount = 3. Only the last padding cell gets the right border,
                    // and every padding cell in the lower row gets a bottom border.
                    if (i + 1 == answers.size() && answers.size() % 5 != 0) {
                        int remainGarbigeCount = 5 - (i + 1) % 5;
                        for (int j = 0; j < remainGarbigeCount; j++) {
                            orderStringBuilder1.append("<th align=\"center\" style=\"font-weight: normal;border-top: 1px solid #999999")
                                    .append(j + 1 == remainGarbigeCount ? ";border-right: 1px solid #999999" : "").append("\">")
                                    .append("</th>");
                            orderStringBuilder2.append("<th align=\"center\" style=\"font-weight: normal")
                                    .append(";border-bottom: 1px solid #999999")
                                    .append(j + 1 == remainGarbigeCount ? ";border-right: 1px solid #999999" : "").append("\">")
                                    .append("</th>");
                        }
                    }
                    // After each fifth answer, if more answers remain, both rows are closed and
                    // flushed into the table, and a new pair is started. The new header cells set
                    // border-top to 0 so the block joins the one above without a doubled line.
                    if (i > 0 && (i + 1) % 5 == 0 && i + 1 < answers.size()) {
                        orderStringBuilder1.append("</tr>");
                        orderStringBuilder2.append("</tr>");
                        stringBuilder.append(orderStringBuilder1).append(orderStringBuilder2);
                        orderStringBuilder1 = new StringBuilder();
                        orderStringBuilder2 = new StringBuilder();
                        orderStringBuilder1.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">")
                                .append(questionOrder).append("</th>");
                        orderStringBuilder2.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">")
                                .append(questionrightlabel).append("</th>");
                    }
                }
                // The last pair is always closed and flushed, even when the final block is full.
                // With no answers the table holds only the two header cells.
                stringBuilder.append(orderStringBuilder1.append("</tr>"))
                        .append(orderStringBuilder2.append("</tr>")).append("</table>");
            }
            break;
            // For each subquestion, a heading row "(n)" with the right-answer label is followed by
            // one row per blank. Each row is prefixed with numberLabels[j+1], so the prefix index
            // starts at 1, and every "$#$" becomes the localized "or".
            case 22: {
                stringBuilder.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
                for (int i = 0; i < answers.size(); i++) {
                    QuestionAnswer answer = answers.get(i);
                    stringBuilder.append("<tr><th align=\"left\" style=\"font-weight: normal\">")
                            .append("(")
                            .append(i + 1)
                            .append(")")
                            .append(questionrightlabel).append("</th></tr>");
                    List<String> selectIds = answer.subcontent.getCorrect();
                    for (int j = 0; j < selectIds.size(); j++) {
                        stringBuilder.append("<tr> <th align=\"left\" style=\"font-weight: normal\">")
                                .append("<span style=\"color:#41d3bd\">")
                                .append(AnswerLabels.numberLabels[j + 1])
                                .append(selectIds.get(j).replace("$#$", or))
                                .append("</span>")
                                .append("</th></tr>");
                    }
                }
                stringBuilder.append("</table>");
            }
            break;
            // One paragraph per subquestion. A nonzero mainQuestionOrderNumber puts the same
            // number on every paragraph: passing 2 prints "(3)" each time. Zero numbers them 1, 2,
            // 3 by position.
            default: {
                for (int i = 0; i < answers.size(); i++) {
                    QuestionAnswer answer = answers.get(i);
                    stringBuilder.append("<p>");
                    if (mainQuestionOrderNumber == 0) {
                        stringBuilder.append("(").append((i + 1)).append(") ");
                    } else {
                        stringBuilder.append("(").append((mainQuestionOrderNumber + 1)).append(") ");
                    }
                    stringBuilder.append(questionrightlabel)
                            .append(" ")
                            .append("<span style=\"color:#41d3bd\">");
                    List<String> selectIds = answer.subcontent.getCorrect();
                    // qtype 1 maps ids to option labels joined with no separator. Other types
                    // print a single answer bare, and several answers with number labels separated
                    // by &nbsp;. An empty list shows the R.string.nothave text in both cases.
                    if (1 == answer.qtype) {
                        if (selectIds.size() < 1) {
                            stringBuilder.append(context.getString(R.string.nothave));
                        } else {
                            for (int ii = 0; ii < selectIds.size(); ii++) {
                                stringBuilder.append(AnswerLabels.optionLabels[parseIntSafe(selectIds.get(ii))]);
                            }
                        }
                    } else {
                        if (selectIds.size() < 1) {
                            stringBuilder.append(context.getString(R.string.nothave));
                        } else {
                            if (selectIds.size() < 2) {
                                stringBuilder.append(selectIds.get(0).replace("$#$", context.getString(R.string.or)));
                            } else {
                                for (int ii = 0; ii < selectIds.size(); ii++) {
                                    stringBuilder.append(AnswerLabels.numberLabels[ii + 1])
                                            .append(selectIds.get(ii).replace("$#$", context.getString(R.string.or)))
                                            .append("&nbsp;");
                                }
                            }
                        }
                    }
                    stringBuilder.append("</span>").append("</p>");
                }
            }
            break;
        }
        return stringBuilder.toString();
    }

    /**
     * 从startIndex开始，把只含空格的下划线填空换成下划线字符显示
     *
     * @param html       要处理的html
     * @param startIndex 开始查找的位置
     */
    public static String replaceUnderlineBlanks(String html, int startIndex) {
        // Works recursively. The text before startIndex is kept, the first underline blank after
        // it is handled, and the call recurses past that blank.
        String prefix = html.substring(0, startIndex);
        String suffix = html.substring(startIndex);
        // The doubly nested form is used only if "<u><u>" exists, is the first "<u>" in the
        // suffix, and has "</u></u>" after it. Otherwise the first single "<u>"…"</u>" pair is
        // used.
        boolean isDoubleUnderline = true;
        int beginIndex = suffix.indexOf("<u><u>");
        int endIndex = suffix.indexOf("</u></u>");
        if (beginIndex < 0 || beginIndex != suffix.indexOf("<u>") || endIndex < beginIndex) {
            beginIndex = suffix.indexOf("<u>");
            endIndex = suffix.indexOf("</u>");
            isDoubleUnderline = false;
        }
        if (beginIndex < 0) { // 后面既不存在双u标签也不存在u标签，原样返回
            return prefix + suffix;
        }
        // Everything up to the blank's opening tag moves into the prefix, so the prefix stays an
        // unchanged copy of the input.
        prefix = prefix + suffix.substring(0, beginIndex);
        String blank;
        String temp;
        if (isDoubleUnderline) {
            // 8 is the length of "</u></u>" and 4 the length of "</u>", so blank covers the whole
            // tagged span and suffix starts just after its closing tags.
            blank = suffix.substring(beginIndex, endIndex + 8);
            endIndex = endIndex + 8;
            suffix = suffix.substring(endIndex);
            temp = blank.replace("<u><u>", "").replace("</u></u>", "");
        } else {
            blank = suffix.substring(beginIndex, endIndex + 4);
            endIndex = endIndex + 4;
            suffix = suffix.substring(endIndex);
            temp = blank.replace("<u>", "").replace("</u>", "");
        }
        // A blank holding only &nbsp; entities and whitespace loses its tags, and each &nbsp;
        // becomes "_": "<u>&nbsp;&nbsp;&nbsp;</u>" becomes "___". Plain spaces stay spaces. A
        // blank with any other content is put back unchanged, tags included.
        if (TextUtils.isEmpty(temp.replace("&nbsp;", "").trim())) {
            // 只含空格的填空，去掉u标签，空格换成下划线字符
            blank = temp.replace("&nbsp;", "_");
        }
        // The next search starts right after this blank, so each blank is handled once. The
        // recursion stops when no "<u>" is left, and its depth equals the number of blanks found.
        return replaceUnderlineBlanks(prefix + blank + suffix, (prefix + blank).length());
    }

    /**
     * Delegates with main question order number 0, so subquestions with titles are numbered by
     * position.
     */
    public static String appendQuestionOptions(String jsonQuestion, String subcontent) {
        return appendQuestionOptionsAt(jsonQuestion, subcontent, 0);
    }

    /**
     * Starts from the question text and appends the options of each subquestion parsed from
     * subcontent. If parsing throws, the list becomes empty and the question text is returned
     * unchanged.
     */
    public static String appendQuestionOptionsAt(String jsonQuestion, String subcontent, int mainQuestionOrderNumber) {
        // 将题目描述按照html格式拼接成字符串
        StringBuilder questionContent = new StringBuilder();
        questionContent.append(jsonQuestion);
        if (!TextUtils.isEmpty(subcontent)) {
            List<QuestionAnswer> answers = null;
            try {
                answers = new Gson().fromJson(
                        subcontent, new TypeToken<List<QuestionAnswer>>() {
                        }.getType());
            } catch (Exception e) {
                answers = new ArrayList<>();
            }
            for (int i = 0; i < answers.size(); i++) {
                QuestionAnswer answer = answers.get(i);
                // A choice subquestion without a title gets a line "(i+1). " with its options
                // inline, separated by &nbsp;. Option labels come from optionLabels[j], starting
                // at index 0. This branch always numbers by position and ignores
                // mainQuestionOrderNumber.
                if (1 == answer.qtype && TextUtils.isEmpty(answer.subcontent.title)) {
                    // 选择题，没有题干标题，那么在题目描述后面紧接着显示选项
                    questionContent.append("<br>(").append(i + 1).append("). ").append("&nbsp;");
                    List<String> questionOptions = answer.subcontent.opts;
                    if (questionOptions != null) {
                        for (int j = 0; j < questionOptions.size(); j++) {
                            questionContent.append(AnswerLabels.optionLabels[j]).append(". ").append(questionOptions.get(j)).append("&nbsp;");
                        }
                        questionContent.append("<br>");
                    }
                } else {
                    // Other subquestions print a numbered title only when one exists, using
                    // mainQuestionOrderNumber+1 when that is nonzero. Each option then goes on its
                    // own line, so an untitled subquestion shows its options with no number.
                    if (!TextUtils.isEmpty(answer.subcontent.title)) {
                        questionContent.append("<br>(").append((mainQuestionOrderNumber == 0) ? i + 1 : mainQuestionOrderNumber + 1).append("). ").append(answer.subcontent.title);
                    }
                    List<String> questionOptions = answer.subcontent.opts;
                    if (questionOptions != null) {
                        for (int j = 0; j < questionOptions.size(); j++) {
                            questionContent.append("<br>").append(AnswerLabels.optionLabels[j]).append(". ").append(questionOptions.get(j));
                        }
                    }
                }
            }
        }
        return questionContent.toString();
    }

    /*
        构建显示答案所需要的每个小题的结果数据
     */
    public static List<SubQuestionResult> buildSubQuestionResults(Context context, String pskey, List<Object> sanswer,
                                                                  String type, int formartType, int state, String surveryType) {
        // Bit value 8 of state marks isStudentState, in which correct answers are shown as the
        // hidden noAnswerTag. The low three bits pick the student label: 1 uses my_answer_label, 2
        // uses children_answer_label, and any other value uses student_answer_label.
        boolean isStudentState = (state & 8) == 8;
        String noAnswerTag = "<span class=\"display_no_answer\" style=\"display:none;\"></span>"; // 不显示正确答案时使用的占位标签

        List<SubQuestionResult> subQuestionResults = new ArrayList<>();
        // A null or empty student answer list returns an empty result list at once, without
        // parsing pskey.
        if (sanswer == null || sanswer.size() <= 0) {
            return subQuestionResults;
        }

        String or = context.getString(R.string.or);
        String questionrightlabel = context.getString(R.string.question_right_label);
        // A hidden span is appended after the right-answer label and stays in the HTML as a
        // marker.
        questionrightlabel = questionrightlabel + "<span class=\"right_label_guard\" style=\"display: none\"></span>";
        String stuAnswerLabel = (state & 0x7) == 1 ? context.getString(R.string.my_answer_label) : (((state & 0x7) == 2) ? context.getString(R.string.children_answer_label) : context.getString(R.string.student_answer_label));
        // 我的答案后面有个占位标签，不删也不显示
        stuAnswerLabel = stuAnswerLabel + "<span class=\"my_label_guard\" style=\"display: none\"></span>";
        String questionOrder = context.getString(R.string.question_order);
        String unAnswered = context.getString(R.string.nothave);
        List<String> selectOpts;
        Gson gson = new Gson();

        // For the "choice" type, pskey is a JSON list of option index strings, and exactly one
        // SubQuestionResult is built, from the first element of sanswer.
        if ("choice".equals(type)) {
            StringBuilder stringBuilder = new StringBuilder();
            List<String> choiceAnswers = gson.fromJson(pskey, new TypeToken<List<String>>() {
            }.getType());
            if (choiceAnswers != null) {
                SubQuestionResult subQuestionResult = new SubQuestionResult();
                for (String choice : choiceAnswers) {
                    // An empty entry, or student state, appends noAnswerTag instead of a label.
                    // has_riht_answer is set for every entry, placeholders included, so any
                    // non-empty list marks the result as having a right answer.
                    Double choiceOptionValue = TextUtils.isEmpty(choice) ? null : Double.valueOf(choice);
                    stringBuilder.append(
                            !TextUtils.isEmpty(choice) && !isStudentState
                                    ? AnswerLabels.optionLabels[choiceOptionValue.intValue()] : noAnswerTag).append(" ");
                    subQuestionResult.has_riht_answer = true;
                }

                // Each sanswer element is read as a map. "s" holds the selected ids as Double, the
                // type Gson produces for untyped JSON numbers. "r" holds the right/wrong flags,
                // and "writeprocess" holds the handwritten process entries. "r" must be present,
                // because its size is read below without a null check.
                Map<String, Object> studentAnswerMap = (Map<String, Object>) sanswer.get(0);
                ArrayList<Double> selectIds = (ArrayList<Double>) studentAnswerMap.get("s");
                ArrayList<Object> rightOrWrongs = (ArrayList<Object>) studentAnswerMap.get("r");
                String selectedOpts = "";
                // A missing or empty selection shows the R.string.nothave text; otherwise each
                // selected id becomes its label followed by a space.
                if (selectIds == null || selectIds.size() == 0) {
                    selectedOpts = unAnswered;
                } else {
                    for (Double selectedId : selectIds) {
                        selectedOpts += AnswerLabels.optionLabels[selectedId.intValue()] + " ";
                    }
                }

                List<Map<String, Object>> writeProcesses = (ArrayList<Map<String, Object>>) studentAnswerMap.get("writeprocess");
                boolean isRight = false;
                // Only the first flag decides the student answer color and the ratio: 1 when right
                // and 0 otherwise.
                if (rightOrWrongs.size() > 0) {
                    isRight = isTrueValue(rightOrWrongs.get(0));
                }
                subQuestionResult.q_process = new ArrayList<>();
                // row_num starts at 4 for the two paragraphs, and 3 more are added when the
                // process heading and images are shown.
                subQuestionResult.row_num = 4;
                StringBuilder result = new StringBuilder();
                result.append("<p>").append(stuAnswerLabel).append(": ")
                        .append(isRight ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">")
                        .append(selectedOpts).append("</span>")
                        .append("</p>");
                result.append("<p>").append(questionrightlabel).append(": ")
                        .append("<span style=\"color:#41d3bd\">")
                        .append(stringBuilder.toString())
                        .append("</span>").append("</p>");
                if (writeProcesses != null && writeProcesses.size() > 0) {
                    result.append("<p>")
                            .append(context.getString(R.string.resolve_process))
                            .append(": ").append("</p>");
                    subQuestionResult.row_num = subQuestionResult.row_num + 3;
                    for (int k = 0; k < writeProcesses.size(); k++) {
                        // Builds one PicAndVoiceItem per process entry. The "img" value is a
                        // string. "hasteachermodify" is read as a Double and defaults to 0 when
                        // absent. "teachervoice" must be present; each of its url/time maps
                        // becomes a VoiceItem, with time truncated to an int. The same block is
                        // repeated in every branch below.
                        PicAndVoiceItem processItem = new PicAndVoiceItem("");
                        processItem.teachervoice = new ArrayList<>();
                        Map<String, Object> processMap = writeProcesses.get(k);
                        processItem.img = (String) processMap.get("img");
                        Object obj = processMap.get("hasteachermodify");
                        if (obj != null) {
                            processItem.hasteachermodify = ((Double) obj).intValue();
                        } else {
                            processItem.hasteachermodify = 0;
                        }

                        List<Map<String, Object>> teachervoice = (ArrayList<Map<String, Object>>) processMap
                                .get("teachervoice");
                        for (int l = 0; l < teachervoice.size(); l++) {
                            Map<String, Object> vs = teachervoice.get(l);
                            VoiceItem vitem = new VoiceItem();
                            vitem.url = (String) vs.get("url");
                            vitem.time = ((Double) vs.get("time")).intValue();
                            processItem.teachervoice.add(vitem);
                        }
                        subQuestionResult.q_process.add(processItem);
                    }
                }
                // The choice result always has tcs 0 and q_type 1, and ratio is 1 or 0 from the
                // first flag.
                subQuestionResult.ratio = isRight ? 1 : 0;
                subQuestionResult.q_result = result.toString();
                subQuestionResult.tcs = 0;
                subQuestionResult.q_type = 1;
                subQuestionResults.add(subQuestionResult);
            }
        } else {
            // Subquestions from pskey and entries of sanswer are paired by position, so sanswer
            // needs at least as many elements as the parsed answer list.
            List<QuestionAnswer> answers = gson.fromJson(pskey, new TypeToken<List<QuestionAnswer>>() {
            }.getType());
            switch (formartType) {
                // Layout 21 produces a single SubQuestionResult for all subquestions: a table
                // whose blocks hold three rows (order numbers, student answers, correct answers)
                // of up to five columns each.
                case 21:
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
                    StringBuilder stuRightBuilder = new StringBuilder();
                    StringBuilder stuAnwserBuilder = new StringBuilder();
                    StringBuilder rightAnswerBuilder = new StringBuilder();

                    stuRightBuilder.append("<tr><th align=\"center\" style=\"width:100px;font-weight: normal;border: 1px solid #999999\">").append(questionOrder).append("</th>");
                    stuAnwserBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(stuAnswerLabel).append("</th>");
                    rightAnswerBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(questionrightlabel).append("</th>");
                    SubQuestionResult subQuestionResult = new SubQuestionResult();
                    subQuestionResult.q_process = new ArrayList<>();
                    // row_num starts at 4 in student state and at 6 otherwise, and each extra
                    // block of five adds 4.
                    subQuestionResult.row_num = isStudentState ? 4 : 6;

                    for (int i = 0; i < answers.size(); i++) {
                        Map<String, Object> studentAnswerMap = (Map<String, Object>) sanswer.get(i);
                        ArrayList<String> s = (ArrayList<String>) studentAnswerMap.get("s");
                        ArrayList<Object> rightOrWrongs = (ArrayList<Object>) studentAnswerMap.get("r");
                        List<Map<String, Object>> writeProcesses = (ArrayList<Map<String, Object>>) studentAnswerMap.get("writeprocess");
                        // "tcs" is read as any Number and truncated. Each pass overwrites the
                        // shared result, so the last subquestion's value is the one kept.
                        double tcs = ((Number) studentAnswerMap.get("tcs")).intValue();
                        subQuestionResult.tcs = (int) tcs;

                        QuestionAnswer answer = answers.get(i);
                        // 获取正确答案
                        selectOpts = getCorrectOrPlaceholder(isStudentState, noAnswerTag, answer, s);
                        // 填充学生的答案和正确答案列表。直至答案列表的长度为应当填入答案的个数
                        padAnswerLists(answer.qtype, answer.num, selectOpts, s, rightOrWrongs);

                        String selectedOpts = "";
                        if (selectOpts == null || selectOpts.size() == 0) {
                            selectedOpts = unAnswered;
                        } else {
                            String selectOpt;
                            for (int j = 0; j < selectOpts.size(); j++) {
                                // In student state each correct entry becomes noAnswerTag;
                                // otherwise the labels are joined with no separator.
                                // has_riht_answer is set once any entry exists.
                                selectOpt = isStudentState ? noAnswerTag : AnswerLabels.optionLabels[parseIntSafe(selectOpts.get(j))];
                                selectedOpts += selectOpt;
                                subQuestionResult.has_riht_answer = true;
                            }
                        }

                        boolean isRightEdge = (i + 1) % 5 == 0;
                        boolean isNeedDown = i >= answers.size() / 5 * 5;
                        if (answers.size() % 5 == 0) {
                            isNeedDown = i >= (answers.size() / 5 - 1) * 5;
                        }
                        stuRightBuilder
                                .append("<th align=\"center\" style=\"font-weight: normal;border-top: 1px solid #999999")
                                .append(isRightEdge ? ";border-right: 1px solid #999999" : "")
                                .append("\">").append(i + 1).append("</th>");
                        rightAnswerBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                .append(isNeedDown ? ";border-bottom: 1px solid #999999" : "")
                                .append(isRightEdge ? ";border-right: 1px solid #999999" : "")
                                .append("\">").append("<span style=\"color:#41d3bd\">")
                                .append(selectedOpts).append("</span>").append("</th>");

                        // Each student entry can hold several ids split on "|" or ",". Every piece
                        // becomes a label, and an empty piece shows the R.string.nothave text, so
                        // "0|2" gives two labels in one cell.
                        if (s.size() > 0) {
                            for (int j = 0; j < s.size(); j++) {
                                String resultItem = "";
                                String[] opts = s.get(j).replace("|", ",").split(",");
                                for (String opt : opts) {
                                    resultItem += TextUtils.isEmpty(opt) ? unAnswered
                                            : AnswerLabels.optionLabels[parseIntSafe(opt)];
                                }

                                // A flag is looked up by the same index. A missing flag or a
                                // non-true value colors the cell with the wrong-answer color
                                // (#ff3333).
                                boolean isRight = false;
                                if (j < rightOrWrongs.size()) {
                                    isRight = isTrueValue(rightOrWrongs.get(j));
                                }
                                stuAnwserBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                        .append(isRightEdge ? ";border-right: 1px solid #999999" : "")
                                        .append("\">").append(isRight ? "<span style=\"color:#41d3bd\">"
                                        : "<span style=\"color:#ff3333\">")
                                        .append(resultItem).append("</span>")
                                        .append("</th>");

                            }
                        } else {
                            stuAnwserBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                    .append(isRightEdge ? ";border-right: 1px solid #999999" : "")
                                    .append("\">")
                                    .append("<span style=\"color:#ff3333\">")
                                    .append(unAnswered).append("</span>")
                                    .append("</th>");
                        }

                        // The padding matches the answer grid above. The student row's padding
                        // cells get no bottom border because that row sits in the middle of the
                        // block.
                        if (i + 1 == answers.size() && answers.size() % 5 != 0) {
                            int remainGarbigeCount = 5 - (i + 1) % 5;
                            for (int k = 0; k < remainGarbigeCount; k++) {
                                stuRightBuilder.append("<th align=\"center\" style=\"font-weight: normal;border-top: 1px solid #999999")
                                        .append(k + 1 == remainGarbigeCount ? ";border-right: 1px solid #999999" : "").append("\">")
                                        .append("</th>");
                                rightAnswerBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                        .append(";border-bottom: 1px solid #999999")
                                        .append(k + 1 == remainGarbigeCount ? ";border-right: 1px solid #999999" : "").append("\">")
                                        .append("</th>");
                                stuAnwserBuilder.append("<th align=\"center\" style=\"font-weight: normal")
                                        .append(k + 1 == remainGarbigeCount ? ";border-right: 1px solid #999999" : "").append("\">")
                                        .append("</th>");
                            }
                        }

                        // Closes and flushes all three rows after every fifth subquestion when
                        // more remain. The new header cells set border-top to 0 so the blocks
                        // join.
                        if (i > 0 && (i + 1) % 5 == 0 && i + 1 < answers.size()) {
                            stuRightBuilder.append("</tr>");
                            stuAnwserBuilder.append("</tr>");
                            rightAnswerBuilder.append("</tr>");
                            stringBuilder.append(stuRightBuilder)
                                    .append(stuAnwserBuilder)
                                    .append(rightAnswerBuilder);
                            stuRightBuilder = new StringBuilder();
                            stuAnwserBuilder = new StringBuilder();
                            rightAnswerBuilder = new StringBuilder();
                            stuRightBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(questionOrder).append("</th>");
                            stuAnwserBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(stuAnswerLabel).append("</th>");
                            rightAnswerBuilder.append("<tr><th align=\"center\" style=\"font-weight: normal;border: 1px solid #999999 ;border-top: 0px solid\">").append(questionrightlabel).append("</th>");
                            subQuestionResult.row_num = subQuestionResult.row_num + 4;
                        }
                        if (writeProcesses != null && writeProcesses.size() > 0) {
                            for (int k = 0; k < writeProcesses.size(); k++) {
                                PicAndVoiceItem processItem = new PicAndVoiceItem("");
                                processItem.teachervoice = new ArrayList<>();
                                Map<String, Object> processMap = writeProcesses.get(k);
                                processItem.img = (String) processMap.get("img");
                                Object obj = processMap.get("hasteachermodify");
                                if (obj != null) {
                                    processItem.hasteachermodify = ((Double) obj).intValue();
                                } else {
                                    processItem.hasteachermodify = 0;
                                }

                                List<Map<String, Object>> teachervoice = (ArrayList<Map<String, Object>>) processMap
                                        .get("teachervoice");
                                for (int l = 0; l < teachervoice.size(); l++) {
                                    Map<String, Object> vs = teachervoice.get(l);
                                    VoiceItem vitem = new VoiceItem();
                                    vitem.url = (String) vs.get("url");
                                    vitem.time = ((Double) vs.get("time")).intValue();
                                    processItem.teachervoice.add(vitem);

                                }
                                subQuestionResult.q_process.add(processItem);

                            }
                        }
                    }
                    // The last, possibly padded, block is always closed and flushed before the
                    // table ends.
                    stuRightBuilder.append("</tr>");
                    stuAnwserBuilder.append("</tr>");
                    rightAnswerBuilder.append("</tr>");
                    stringBuilder.append(stuRightBuilder)
                            .append(stuAnwserBuilder)
                            .append(rightAnswerBuilder)
                            .append("</table>");
                    subQuestionResult.q_result = stringBuilder.toString();
                    subQuestionResult.q_type = 1;
                    subQuestionResults.add(subQuestionResult);
                    break;
                // Layout 22 makes one result per subquestion. ratio comes from the "c" value and
                // tcs from "tcs", and row_num starts at 2.
                case 22:
                    for (int i = 0; i < answers.size(); i++) {
                        subQuestionResult = new SubQuestionResult();
                        subQuestionResult.q_process = new ArrayList<>();
                        subQuestionResult.row_num = 2;
                        Map<String, Object> sanswerMap = (Map<String, Object>) sanswer.get(i);
                        ArrayList<String> s = (ArrayList<String>) sanswerMap.get("s");
                        ArrayList<Object> rightOrWrongs = (ArrayList<Object>) sanswerMap.get("r");
                        List<Map<String, Object>> writeProcesses = (ArrayList<Map<String, Object>>) sanswerMap.get("writeprocess");

                        double tcs = ((Number) sanswerMap.get("tcs")).intValue();
                        subQuestionResult.tcs = (int) tcs;
                        double ratio = ((Number) sanswerMap.get("c")).doubleValue();
                        subQuestionResult.ratio = ratio;
                        QuestionAnswer answer = answers.get(i);
                        //获取正确答案
                        selectOpts = getCorrectOrPlaceholder(isStudentState, noAnswerTag, answer, s);
                        // 填充学生的答案和正确答案列表。直至答案列表的长度为应当填入答案的个数
                        padAnswerLists(answer.qtype, answer.num, selectOpts, s, rightOrWrongs);
                        // After padding, a fill-in subquestion has at least answer.num correct
                        // entries, so the flag is set whenever that count is above zero.
                        if (selectOpts.size() > 0) {
                            subQuestionResult.has_riht_answer = true;
                        }

                        StringBuilder result = new StringBuilder();
                        result.append("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
                        result.append("<tr><th align=\"left\" style=\"font-weight: normal\">")
                                .append("(")
                                .append(i + 1)
                                .append(")")
                                .append(stuAnswerLabel).append("</th>")
                                .append("<th align=\"left\" style=\" font-weight: normal\">").append(questionrightlabel).append("</th></tr>");
                        // Reads s.get(j) for each correct entry. For non-choice types,
                        // padAnswerLists has already rebuilt s to the same length whenever the
                        // lengths differed.
                        for (int j = 0; j < selectOpts.size(); j++) {
                            boolean isRight = false;
                            if (j < rightOrWrongs.size()) {
                                isRight = isTrueValue(rightOrWrongs.get(j));
                            }
                            // For the "paper" survey type the student cell drops its number label,
                            // and an empty answer shows nothing instead of the unanswered text.
                            result.append("<tr> <th align=\"left\" width=\"50%\" style=\"font-weight: normal\">")
                                    .append(isRight ? "<span style=\"color:#41d3bd\">"
                                            : "<span style=\"color:#ff3333\">")
                                    .append("paper".equals(surveryType) ? "" : AnswerLabels.numberLabels[j + 1])
                                    .append(TextUtils.isEmpty(s.get(j)) ? ("paper".equals(surveryType) ? "" : unAnswered)
                                            : s.get(j).replace("$#$", or))
                                    .append("</span>")
                                    .append("</th>")
                                    .append("<th align=\"left\" width=\"50%\" style=\" font-weight: normal\">")
                                    .append("<span style=\"color:#41d3bd\">")
                                    .append("<span>").append(AnswerLabels.numberLabels[j + 1])
                                    .append("</span>").append(TextUtils.isEmpty(selectOpts.get(j)) ? unAnswered : selectOpts.get(j)).append("</span>")
                                    .append("</th></tr>");
                            // The row estimate uses the longer of the two strings at 10 characters
                            // per line. 1 to 3 lines are added as is, and anything above 3 adds 2:
                            // a length of 25 gives 3, while 45 gives 5 and so adds 2.
                            int value = s.get(j).length() > selectOpts.get(j).length() ? s.get(j).length() : selectOpts.get(j).length();
                            int row_num = (value / 10) + 1;
                            subQuestionResult.row_num = subQuestionResult.row_num + (row_num > 3 ? 2 : row_num);
                        }
                        result.append("</table>");

                        if (writeProcesses != null && writeProcesses.size() > 0) {
                            // For "paper", the process heading and its rows are left out, but the
                            // process images are still collected.
                            if (!"paper".equals(surveryType)) {
                                result.append("<p>")
                                        .append(context.getString(R.string.resolve_process))
                                        .append(": ").append("</p>");
                                subQuestionResult.row_num = subQuestionResult.row_num + 2;
                            }
                            for (int k = 0; k < writeProcesses.size(); k++) {
                                PicAndVoiceItem processItem = new PicAndVoiceItem("");
                                processItem.teachervoice = new ArrayList<>();
                                Map<String, Object> processMap = writeProcesses.get(k);
                                processItem.img = (String) processMap.get("img");
                                Object obj = processMap.get("hasteachermodify");
                                if (obj != null) {
                                    processItem.hasteachermodify = ((Double) obj).intValue();
                                } else {
                                    processItem.hasteachermodify = 0;
                                }

                                List<Map<String, Object>> teachervoice = (ArrayList<Map<String, Object>>) processMap
                                        .get("teachervoice");
                                for (int l = 0; l < teachervoice.size(); l++) {
                                    Map<String, Object> vs = teachervoice.get(l);
                                    VoiceItem vitem = new VoiceItem();
                                    vitem.url = (String) vs.get("url");
                                    vitem.time = ((Double) vs.get("time")).intValue();
                                    processItem.teachervoice.add(vitem);

                                }
                                subQuestionResult.q_process.add(processItem);
                            }
                        }

                        subQuestionResult.q_result = result.toString();
                        // The result takes the subquestion's own qtype, unlike the grid layout,
                        // which always uses 1.
                        subQuestionResult.q_type = answer.qtype;
                        subQuestionResults.add(subQuestionResult);
                    }
                    break;
                // The default layout makes one result per subquestion, with a student-answer
                // paragraph and, in most cases, a correct-answer paragraph.
                default:
                    for (int i = 0; i < answers.size(); i++) {
                        subQuestionResult = new SubQuestionResult();
                        subQuestionResult.q_process = new ArrayList<>();
                        subQuestionResult.row_num = 2;
                        Map<String, Object> stuAnswersMap = (Map<String, Object>) sanswer.get(i);
                        ArrayList<String> stuAnswerArray = (ArrayList<String>) stuAnswersMap.get("s");
                        ArrayList<Object> rightOrWrongs = (ArrayList<Object>) stuAnswersMap.get("r");
                        List<Map<String, Object>> writeProcesses = (ArrayList<Map<String, Object>>) stuAnswersMap
                                .get("writeprocess");

                        double tcs = ((Number) stuAnswersMap.get("tcs")).intValue();
                        subQuestionResult.tcs = (int) tcs;
                        double ratio = ((Number) stuAnswersMap.get("c")).doubleValue();
                        subQuestionResult.ratio = ratio;
                        QuestionAnswer answer = answers.get(i);
                        //获取正确答案
                        selectOpts = getCorrectOrPlaceholder(isStudentState, noAnswerTag, answer, stuAnswerArray);
                        // 填充学生的答案和正确答案列表。直至答案列表的长度为应当填入答案的个数
                        padAnswerLists(answer.qtype, answer.num, selectOpts, stuAnswerArray, rightOrWrongs);
                        if (selectOpts.size() > 0) {
                            subQuestionResult.has_riht_answer = true;
                        }

                        StringBuilder result = new StringBuilder();
                        result.append("<p>(").append(i + 1).append(").");
                        result.append(stuAnswerLabel).append(": ");
                        // length adds up the visible characters of the answers to estimate how
                        // many display rows the paragraph needs.
                        int length = 0; //答案内容的长度

                        // For choice subquestions, each student entry is one group of ids in its
                        // own span, colored by the flag at the same index. A group with no
                        // non-empty id shows the unanswered text.
                        if (answer.qtype == 1) {
                            for (int j = 0; j < stuAnswerArray.size(); j++) {
                                boolean isRight = false;
                                if (j < rightOrWrongs.size()) {
                                    isRight = isTrueValue(rightOrWrongs.get(j));
                                }

                                String stuOptId = stuAnswerArray.get(j);
                                String[] optIds = stuOptId.replace("|", ",").split(",");
                                result.append(isRight ? "<span style=\"color:#41d3bd\">" : "<span style=\"color:#ff3333\">");
                                boolean isEmpty = true;
                                for (String optId : optIds) {
                                    if (!TextUtils.isEmpty(optId)) {
                                        int choice;
                                        try {
                                            choice = parseIntSafe(optId);
                                        } catch (Exception e) {
                                            continue;
                                        }
                                        isEmpty = false;
                                        // Passes false for emptyAnswer, so the option label is
                                        // always appended, and its length is counted.
                                        length += appendOptionLabel(false, noAnswerTag, result, choice);
                                    }
                                }
                                if (isEmpty) {
                                    result.append(unAnswered);
                                    length += unAnswered.length();
                                }
                                result.append("</span>");
                            }
                            // An empty student list shows a single red unanswered marker.
                            if (stuAnswerArray.size() < 1) {
                                result.append("<span style=\"color:#ff3333\">").append(unAnswered).append("</span>");
                                length += unAnswered.length();
                            }
                        } else {
                            // A single answer is printed bare; several answers get number labels
                            // and &nbsp; separators. A blank or whitespace-only answer becomes the
                            // unanswered text, and extractMathChars lets MathML markup count only
                            // the characters it shows.
                            if (stuAnswerArray.size() > 0) {
                                if (stuAnswerArray.size() < 2) {
                                    boolean isRight = false;
                                    if (rightOrWrongs.size() > 0) {
                                        isRight = isTrueValue(rightOrWrongs.get(0));
                                    }
                                    String stuAnswer = stuAnswerArray.get(0).replace("$#$", context.getString(R.string.or));
                                    if (TextUtils.isEmpty(stuAnswer.trim())) {
                                        stuAnswer = unAnswered;
                                    }
                                    length += extractMathChars(stuAnswer).length();
                                    result.append(isRight ? "<span style=\"color:#41d3bd\">"
                                            : "<span style=\"color:#ff3333\">")
                                            .append(stuAnswer).append("</span>");
                                } else {
                                    for (int j = 0; j < stuAnswerArray.size(); j++) {
                                        boolean isRight = false;
                                        if (j < rightOrWrongs.size()) {
                                            isRight = isTrueValue(rightOrWrongs.get(j));
                                        }
                                        String stuAnswer = stuAnswerArray.get(j)
                                                .replace("$#$", context.getString(R.string.or));
                                        if (TextUtils.isEmpty(stuAnswer.trim())) {
                                            stuAnswer = unAnswered;
                                        }
                                        length += extractMathChars(stuAnswer).length();
                                        result.append(isRight ? "<span style=\"color:#41d3bd\">"
                                                : "<span style=\"color:#ff3333\">")
                                                .append(AnswerLabels.numberLabels[j + 1])
                                                .append(stuAnswer)
                                                .append("&nbsp;")
                                                .append("</span>");
                                    }
                                }
                            } else {
                                // With no student answer, qtype 3 shows nothing when process
                                // images exist, because the images stand in as the answer. Every
                                // other case shows the red unanswered text.
                                if (3 != answer.qtype) {
                                    result.append("<span style=\"color:#ff3333\">").append(unAnswered).append("</span>");
                                } else {
                                    if (writeProcesses == null || writeProcesses.size() == 0) {
                                        result.append("<span style=\"color:#ff3333\">").append(unAnswered).append("</span>");
                                    }
                                }
                            }
                        }
                        // Estimated at 15 characters per line: a length of 20 gives 2 rows. As
                        // above, 1 to 3 are added as is and larger values add 2.
                        int rowNum = length / 15 + 1;
                        subQuestionResult.row_num = subQuestionResult.row_num + (rowNum > 3 ? 2 : rowNum);
                        result.append("</p>");
                        // The correct-answer paragraph is left out only for qtype 3 with no
                        // correct entries. The process heading below uses the same rule, so the
                        // two stay consistent.
                        if (!(3 == answer.qtype && selectOpts.size() <= 0)) {
                            result.append("<p>&nbsp;&nbsp;&nbsp;&nbsp;").append(questionrightlabel).append(": ");
                            result.append("<span style=\"color:#41d3bd\">");
                            length = 0;

                            // Each correct entry is parsed as a Double. Entries that do not parse,
                            // such as the empty string padAnswerLists adds, are logged and
                            // skipped, so they add nothing to the output.
                            if (1 == answer.qtype) {
                                for (int j = 0; j < selectOpts.size(); j++) {
                                    try {
                                        Double correOption = Double.valueOf(
                                                selectOpts.get(j));
                                        String choice = isStudentState ? noAnswerTag
                                                : AnswerLabels.optionLabels[correOption.intValue()];
                                        result.append(choice);
                                        length += choice.length();
                                    } catch (Exception e) {
                                        Log.e("====_", "cannot convert double for  " + selectOpts.get(j));
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                if (selectOpts.size() < 1) {
                                    result.append(unAnswered);
                                    length += unAnswered.length();
                                } else {
                                    // The single-answer and multi-answer formats mirror the
                                    // student paragraph, and only the characters extractMathChars
                                    // returns are counted toward length.
                                    if (selectOpts.size() < 2) {
                                        result.append(selectOpts.get(0).replace("$#$", context.getString(R.string.or)));
                                        length += extractMathChars(selectOpts.get(0)).length();
                                    } else {
                                        for (int j = 0; j < selectOpts.size(); j++) {
                                            result.append(AnswerLabels.numberLabels[j + 1])
                                                    .append(selectOpts.get(j).replace("$#$", context.getString(R.string.or)))
                                                    .append("&nbsp;");
                                            length += extractMathChars(selectOpts.get(j)).length();
                                        }
                                    }
                                }
                            }
                            result.append("</span>");
                            rowNum = length / 15 + 1;
                            subQuestionResult.row_num = subQuestionResult.row_num + (rowNum > 3 ? 2 : rowNum);
                            result.append("</p>");
                        }

                        // The heading adds one row. The images are collected even when the heading
                        // is left out, so process items may exist with no heading shown.
                        if (writeProcesses != null && writeProcesses.size() > 0) {
                            if (3 != answer.qtype || selectOpts.size() > 0) {
                                result.append("<p>")
                                        .append("&nbsp;&nbsp;&nbsp;&nbsp;")
                                        .append(context.getString(R.string.resolve_process))
                                        .append(": ")
                                        .append("</p>");
                                subQuestionResult.row_num++;
                            }

                            for (int k = 0; k < writeProcesses.size(); k++) {
                                PicAndVoiceItem processItem = new PicAndVoiceItem("");
                                processItem.teachervoice = new ArrayList<>();
                                Map<String, Object> processMap = writeProcesses.get(k);
                                processItem.img = (String) processMap.get("img");
                                Object obj = processMap.get("hasteachermodify");
                                if (obj != null) {
                                    processItem.hasteachermodify = ((Double) obj).intValue();
                                } else {
                                    processItem.hasteachermodify = 0;
                                }
                                List<Map<String, Object>> teachervoice = (ArrayList<Map<String, Object>>) processMap
                                        .get("teachervoice");
                                for (int l = 0; l < teachervoice.size(); l++) {
                                    Map<String, Object> vs = teachervoice.get(l);
                                    VoiceItem vitem = new VoiceItem();
                                    vitem.url = (String) vs.get("url");
                                    vitem.time = ((Double) vs.get("time")).intValue();
                                    processItem.teachervoice.add(vitem);
                                }
                                subQuestionResult.q_process.add(processItem);
                            }

                        }

                        subQuestionResult.q_result = result.toString();
                        subQuestionResult.q_type = answer.qtype;
                        subQuestionResults.add(subQuestionResult);
                    }
                    break;
            }
        }
        return subQuestionResults;
    }

    /**
     * Calls subcontent.getCorrect with noAnswerTag in student state and null otherwise, together
     * with the student answers. padAnswerLists may then extend the returned list in place.
     */
    private static List<String> getCorrectOrPlaceholder(boolean isStudentState, String noAnswerTag,
                                                        QuestionAnswer answer, List<String> stuAnswerArray) {
        List<String> selectOpts;
        selectOpts = answer.subcontent.getCorrect(isStudentState ? noAnswerTag : null, stuAnswerArray);
        return selectOpts;
    }

    /**
     * 填充学生的答案和正确答案列表。直至答案列表的长度为应当填入答案的个数
     */
    private static void padAnswerLists(int qtype, int answerCount,
                                       List<String> selectOpts, ArrayList<String> stuAnswerArray, ArrayList<Object> rightOrWrongs) {
        // 学生的答案不完整，后面的用空填充
        if (selectOpts == null || stuAnswerArray == null) {
            // With either list missing, nothing can be aligned, and the lists are left unchanged.
            return;
        }
        // A missing flag list is replaced by a local one, so any padding done to it below is not
        // seen by the caller.
        if (rightOrWrongs == null) {
            rightOrWrongs = new ArrayList<>();
        }
        int correctAnswerCount = selectOpts.size();
        int stuAnswerCount = stuAnswerArray.size();
        int isRightCount = rightOrWrongs.size();
        // For non-choice types, the correct list is grown with "" up to answerCount: one correct
        // entry with answerCount 3 gives ["x", "", ""].
        if (qtype != 1) {
            // 根据答案个数填充正确答案
            for (int i = correctAnswerCount; i < answerCount; i++) {
                selectOpts.add("");
            }

            correctAnswerCount = selectOpts.size();
            // 如果正确答案数不等于学生答案数或对错标记数，则重新组装
            if (correctAnswerCount != stuAnswerCount || correctAnswerCount != isRightCount) {
                stuAnswerArray.clear();
                rightOrWrongs.clear();
                for (int i = 0; i < correctAnswerCount; i++) {
                    stuAnswerArray.add("");
                    rightOrWrongs.add(false);
                }
            }
        } else {
            // A choice subquestion with no correct answer gets a single "", so the renderers have
            // one entry to show. The student lists are left untouched in this case.
            if (correctAnswerCount == 0) {
                selectOpts.add("");
            }
        }
    }


    /**
     * Accepts a Boolean as is, or a String equal to "v" ignoring case. Every other value,
     * including null and numbers, counts as wrong.
     */
    private static boolean isTrueValue(Object value) {
        boolean isRight = false;
        if (value != null) {
            if (value instanceof Boolean) {
                isRight = (boolean) value;
            } else if (value instanceof String) {
                isRight = "v".equalsIgnoreCase(String.valueOf(value));
            }
        }
        return isRight;
    }

    /**
     * Only content containing "<math>" is reduced. It is split on "</", and each piece that does
     * not end in ">" contributes its last character. "<math><mi>x</mi></math>" splits into
     * "<math><mi>x", "mi>" and "math>", and only 'x' is kept.
     */
    private static String extractMathChars(String content) {
        if (content.contains("<math>")) {
            StringBuilder stringBuilder = new StringBuilder();
            String[] splitResult = content.split("</");
            for (int i = 0; i < splitResult.length; i++) {
                if (!splitResult[i].endsWith(">")) {
                    stringBuilder.append(splitResult[i].charAt(splitResult[i].length() - 1));
                }
            }
            // Content without "<math>" is returned unchanged, so its length counts every
            // character, markup included.
            content = stringBuilder.toString();
        }
        return content;
    }
}
