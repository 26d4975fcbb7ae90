/*
 * Turns an uploaded .xls workbook into a FreeMarker template file. excelToFtl converts the
 * workbook to an HTML DOM with POI, serializes it as UTF-8 and writes it to the target file.
 * handleHtml then re-reads that file with jsoup, adds stylesheets, scripts and a row of print
 * buttons, and rewrites the markers #list(...) and #dict(...) typed in cells. The static
 * convertMap is cleared by handleHtml, filled by preHandleList and read by afterHandleList, so
 * those three steps must run in that order within one conversion.
 */
package net.renrotor.jeee.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hssf.converter.ExcelToHtmlConverter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.web.multipart.MultipartFile;
import org.w3c.dom.Document;

/**
 * 将excel转换成freemarker模板.
 */
public class ExcelToFtlUtils {
    /**
     * Maps a lower-cased list name to its original spelling so afterHandleList can restore the
     * case of names in the written template.
     */
    private static Map<String, String> convertMap;

    /**
     * 将excel转换成ftl
     *
     * @param file          excel文件
     * @param targetPath    目标保存路径
     * @param targetFileName 保存文件名
     * @return 转换后的文件
     * @throws Exception 异常
     */
    public static File excelToFtl(MultipartFile file, String targetPath, String targetFileName) throws Exception {
        InputStream input = file.getInputStream();
        HSSFWorkbook excelBook = new HSSFWorkbook(input);
        // Column letters and row numbers are switched off so the HTML holds only the cell
        // contents.
        ExcelToHtmlConverter excelToHtmlConverter = new ExcelToHtmlConverter(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
        excelToHtmlConverter.setOutputColumnHeaders(false);
        excelToHtmlConverter.setOutputRowNumbers(false);
        excelToHtmlConverter.processWorkbook(excelBook);

        Document htmlDocument = excelToHtmlConverter.getDocument();
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        DOMSource domSource = new DOMSource(htmlDocument);
        StreamResult streamResult = new StreamResult(outStream);
        TransformerFactory tf = TransformerFactory.newInstance();
        // Serializes the DOM with the html output method and utf-8 encoding; the same encoding is
        // used to decode the bytes into htmlStr below.
        Transformer serializer = tf.newTransformer();
        serializer.setOutputProperty("encoding", "utf-8");
        serializer.setOutputProperty("indent", "yes");
        serializer.setOutputProperty("method", "html");
        serializer.transform(domSource, streamResult);
        outStream.close();

        String htmlStr = new String(outStream.toByteArray(), "utf-8");
        File targetPathDir = new File(targetPath);
        // Creates any missing parent directories before the file is written.
        if (!targetPathDir.exists()) {
            targetPathDir.mkdirs();
        }
        File targetFile = new File(targetPath, targetFileName);
        IoUtils.writeTxtFile(targetFile, htmlStr);
        // The file written just above is read back and overwritten in place by handleHtml, so the
        // returned file holds the post-processed template.
        handleHtml(targetFile);
        return targetFile;
    }

    /**
     * 处理html.
     *
     * @param file html文件
     * @throws IOException 异常
     */
    private static void handleHtml(File file) throws IOException {
        // Works on the file rather than the in-memory string, so any change made by
        // IoUtils.writeTxtFile is what gets parsed here.
        org.jsoup.nodes.Document document = Jsoup.parse(file, "UTF-8");

        //删除第一个h2
        Element h2Tag = document.getElementsByTag("h2").first();
        h2Tag.remove();

        //加入css
        Element headTag = document.getElementsByTag("head").first();
        // The ${root!} expressions pass through jsoup as plain text and are resolved later by
        // FreeMarker when the template is rendered.
        headTag.append("<link rel=\"stylesheet\" href=\"${root!}/layui/css/layui.css\" media=\"all\">");
        headTag.append("<link rel=\"stylesheet\" href=\"${root!}/layui/admin.css\" media=\"all\">");

        //添加样式
        Element styleTag = document.getElementsByTag("style").first();
        styleTag.append("td{word-break:break-word}");

        Element bodyTag = document.getElementsByTag("body").first();
        // The appended scripts read template variables such as iscashierList and isGuestList; a
        // value of 'yes' shows the matching button and any other value removes it.
        bodyTag.append("<script>API_URL = \"${root}/\"; </script>");
        bodyTag.append("<script type=\"text/javascript\" src=\"${root!}/js/jquery-1.9.1.min.js\"></script>");
        bodyTag.append("<script type=\"text/javascript\" src=\"${root!}/js/jeee-common.js\"></script>");
        bodyTag.append("<script type=\"text/javascript\" src=\"${root!}/js/print-common.js\"></script>");
        bodyTag.append("" +
                "<script>" +
                "  getDictValue();\n" +
                "  function getDictValue(){\n" +
                "      API_URL = \"${root!}/\";\n" +
                "      $(\"span[dict]\").each(function (i,item) {\n" +
                "          var dictName = $(item).attr(\"dict\");\n" +
                "          var dictTitle = getDictTitle(dictName,$(item).text());\n" +
                "          if(dictTitle != undefined&&dictTitle != \"\")\n" +
                "              $(item).text(dictTitle);\n" +
                "      })" +
                "  }\n" +
                "");
        bodyTag.append("</script>");

        bodyTag.append("" +
                "<script>" +
                "DisplayAndHiddenBtn(); function DisplayAndHiddenBtn() {\n" +
                "debugger;" +
                "\tvar iscashierList = '${iscashierList!}';\n" +
                "\tif (iscashierList ==='yes') {\n" +
                "\t\t$(\"#printCashierButton\").show(); \n" +
                "\t}\n" +
                "\telse {\n" +
                "\t\t$(\"#printCashierButton\").remove(); " +
                "\t}\n" +
                "\t\t}" +
                "</script>");
        bodyTag.append("" +
                "<script>" +
                "\tvar isGuestList = '${isGuestList!}';\n" +
                "\tif (isGuestList ==='yes') {\n" +
                "\t\t$(\"#printGuestButton\").show(); \n" +
                "\t}\n" +
                "\telse {\n" +
                "\t\t$(\"#printGuestButton\").remove(); " +
                "\t}\n" +
                "\t\t " +
                "</script>");
        bodyTag.append("" +
                "<script>" +
                " //打开打印对话框\n" +
                "function openPrint() {\n" +
                "var billType = '${billType!}';" +
                "var id = '${id!}';" +
                "//操作列工具事件\n" +
                "if(billType==='FY'){\n" +
                "    window.open('${root!}/reimburse/busiexpense/print/?id=' + id+'&isPayment='+'yes'+'&iscashierList='+'no');\n" +
                "   }\n" +
                "if(billType==='CL' || billType==='CG'){\n" +
                "    window.open('${root!}/reimburse/busiccreimbur/print/?id=' + id+'&isPayment='+'yes'+'&iscashierList='+'no');\n" +
                "   }\n" +
                "if(billType==='QK'){\n" +
                "    window.open('${root!}/reimburse/busirequistion/print/?id=' + id+'&isPayment='+'yes'+'&iscashierList='+'no');\n" +
                "   }\n" +
                "}" +
                "</script>");
        bodyTag.append("" +
                "<script>" +
                " //打开打印对话框\n" +
                "function openGuestPrint() {\n" +
                "var id = '${id!}';" +
                "//操作列工具事件\n" +
                "    window.open('${root!}/reimburse/busizdreimbur/print/?id=' + id+'&isGuestListPrint='+'yes');\n" +
                "}" +
                "</script>");

        // Posts the template's pa.id to the upprintStatus endpoint only when that value is
        // non-empty.
        bodyTag.append("" +
                "<script> " +
                "function upContractlegaloersonauthorization(){\n" +
                "    var sb = '${pa.id}';\n" +
                "    if(sb != \"\" && sb != null && sb != 'undefined'){\n" +
                "        $.post(\n" +
                "            API_URL + \"contract/legaloersonauthorization/upprintStatus\",\n" +
                "            {\n" +
                "                \"id\": sb,\n" +
                "            },\n" +
                "            function () {\n" +
                "            },\n" +
                "            \"json\");\n" +
                "    }\n" +
                "}\n" +
                "</script>");
        //添加打印按钮
        Element tbody = document.getElementsByTag("tbody").first();
        // Adds a first row to the first table body holding the print-count cell and the three
        // print buttons that the scripts above show, hide or bind to.
        tbody.prepend("<tr>" +
                "<td></td>" +
                "<td colspan=\"3\" id=\"printInfo\">第X次打印</td>" +
                "<td >" +
                "<button  type=\"button\" id=\"printButton\" class=\"layui-btn\" onclick=\"myprint()\">打印</button> " +
                "</td> <td></td>" +
                "<td ><button  type=\"hidden\" id=\"printCashierButton\" class=\"layui-btn\" onclick=\"openPrint()\">打印支付信息</button></td>" +
                "<td ><button  type=\"hidden\" id=\"printGuestButton\" class=\"layui-btn\" onclick=\"openGuestPrint()\">打印接待清单</button></td>" +
                "</tr>");

        //输出文件
        PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "utf-8"));
        // Cleared at the start of each conversion so names recorded for an earlier workbook aren't
        // applied to this one.
        convertMap = new HashMap<>();
        preHandleList(document);
        handleDict(document);
        String html = document.html();
        // Runs on the serialized string: it turns the list elements into FreeMarker directives and
        // un-escapes &lt; and &gt;, which jsoup escapes in text, so angle brackets typed in cells
        // reach FreeMarker.
        html = afterHandleList(html);
        printWriter.println(html);
        printWriter.close();
    }

    /**
     * 预处理#list函数.
     *
     * @param document html文档
     */
    private static void preHandleList(org.jsoup.nodes.Document document) {
        // Rewrites cells containing #list(name,value). The first group stops at the first comma
        // and the second runs to the last closing parenthesis, so "#list(rows,${item.a})" gives
        // "rows" and "${item.a}".
        Elements tdTags = document.getElementsByTag("td");
        Iterator<Element> iterator = tdTags.iterator();
        while (iterator.hasNext()) {
            Element td = iterator.next();
            String html = td.html();
            int start = html.indexOf("#list");
            if (start != -1) {
                String toHandle = html.substring(start);
                String reg = "#list\\((.+?),(.+)\\)";
                Pattern p = Pattern.compile(reg);
                Matcher m = p.matcher(toHandle);
                if (m.find()) {
                    if (m.groupCount() != 2) {
                        ExceptionUtils.throwProjectException("#list格式有误");
                    }
                    String listName = m.group(1);
                    String firstTdValue = m.group(2);

                    Element tr = td.parent();
                    // The whole row is wrapped so FreeMarker repeats it once per element of the
                    // list, each bound to the name item.
                    tr.wrap("<list " + listName + " as item></list>");
                    // The list name becomes an attribute name of the wrapper element, which jsoup
                    // writes out in lower case, so a mixed-case name such as "billRows" is
                    // recorded under "billrows" for restoration.
                    if (!listName.toLowerCase().equals(listName)) {
                        convertMap.put(listName.toLowerCase(), listName);
                    }
                    // The cell keeps the text before the marker followed by the value expression;
                    // anything after the marker's closing parenthesis is dropped.
                    td.html(html.substring(0, start) + firstTdValue);
                }
            }
        }
    }


    /**
     * 后处理#list函数.
     *
     * @param html html内容
     * @return 处理后的html
     */
    private static String afterHandleList(String html) {
        // These are regular-expression replacements applied to the whole document, including every
        // entry of convertMap.
        html = html.replaceAll("<list", "<#list");
        html = html.replaceAll("</list>", "</#list>");
        // Reverses the swap made in handleDict, turning the placeholder back into "/#".
        html = html.replaceAll("井#", "/#");
        html = html.replaceAll("&lt;", "<");
        html = html.replaceAll("&gt;", ">");
        for (Map.Entry<String, String> entry : convertMap.entrySet()) {
            html = html.replaceAll(entry.getKey(), entry.getValue());
        }
        return html;
    }


    /**
     * 处理数据字典.
     *
     * @param document html文档
     */
    private static void handleDict(org.jsoup.nodes.Document document) {
        // Rewrites cells containing #dict(name,value); both groups are lazy, so the value ends at
        // the first closing parenthesis after the comma.
        Elements tdTags = document.getElementsByTag("td");
        Iterator<Element> iterator = tdTags.iterator();
        while (iterator.hasNext()) {
            Element td = iterator.next();
            String html = td.html();
            int start = html.indexOf("#dict");
            if (start != -1) {
                String toHandle = html.substring(start);
                String reg = "#dict\\((.+?),(.+?)\\)";
                Pattern p = Pattern.compile(reg);
                Matcher m = p.matcher(toHandle);
                if (m.find()) {
                    if (m.groupCount() != 2) {
                        ExceptionUtils.throwProjectException("数据字典格式有误");
                    }
                    String dictName = m.group(1);
                    String dictValue = m.group(2);
                    // "/#" in the dictionary name is swapped for the placeholder "井#" before it is
                    // put in the attribute; afterHandleList swaps it back.
                    dictName = dictName.replaceAll("/#", "井#");
                    td.html(html.substring(0, start));
                    // The span's text is the raw value; the injected getDictValue script replaces
                    // it at page load with the title returned by getDictTitle for that dictionary.
                    td.append("<span dict=\"" + dictName + "\">" + dictValue + "</span>");
                }
            }
        }
    }

    /**
     * Derives the temporary template folder from the classpath root: "/app/proj/target/classes/"
     * is cut after "target/" and becomes "/app/proj/target/upload/ftl_temp/"; without "target/"
     * the suffix is appended to the root itself.
     */
    public static String getTargetPath() {
        String classPath = ExcelToFtlUtils.class.getResource("/").getPath();
        int targetIndex = classPath.indexOf("target/");
        if (targetIndex != -1) {
            classPath = classPath.substring(0, targetIndex + "target/".length());
        }
        String uploadPath = classPath + "upload/ftl_temp/";
        return uploadPath;
    }
}
