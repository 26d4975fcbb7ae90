/*
 * Runs PMD over one Java source file with the rule sets "java-ali-pmd,vm-ali-other" and turns each
 * reported violation into a string map with keys level, class, method, line, desc, desc2 and name.
 * The report is bound to the RuleContext before processing, so violations found by the processor
 * land in it. Exceptions from loading rules or processing are swallowed, so a failure yields
 * whatever was collected, often an empty list.
 */
package net.renrotor.jeee.code.utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sourceforge.pmd.PMDConfiguration;
import net.sourceforge.pmd.PMDException;
import net.sourceforge.pmd.Report;
import net.sourceforge.pmd.RuleContext;
import net.sourceforge.pmd.RuleSetFactory;
import net.sourceforge.pmd.RuleSets;
import net.sourceforge.pmd.RuleViolation;
import net.sourceforge.pmd.SourceCodeProcessor;

public class BabaWarryYourCode {

    public static List<Map<String, String>> checkCode(String path, String codePath) {
        return checkCode(path, new File(codePath));
    }

    public static List<Map<String, String>> checkCode(String path, File javaFile) {
        List<Map<String, String>> list = new ArrayList<>();
        PMDConfiguration conf = new PMDConfiguration();
        String niceFileName = null;
        conf.setSourceEncoding("utf-8");
        conf.setInputPaths(path);
        SourceCodeProcessor processor = new SourceCodeProcessor(conf);
        RuleContext ctx = new RuleContext();
        // The configured input path string becomes the source file name that the report and
        // context record.
        niceFileName = conf.getInputPaths();
        // Report.createReport sets this new report on ctx, so it must run before processSourceCode
        // for the violations to be collected here.
        Report report = Report.createReport(ctx, niceFileName);
        try {
            RuleSetFactory ruleSetFactory = new RuleSetFactory();
            // 阿里 p3c 规则集
            RuleSets ruleSets = ruleSetFactory.createRuleSets("java-ali-pmd,vm-ali-other");
            processor.processSourceCode(new FileInputStream(javaFile), ruleSets, ctx);
        } catch (PMDException pe) {
        } catch (Exception e) {
        }
        Iterator<RuleViolation> iter = report.iterator();
        while (iter.hasNext()) {
            RuleViolation rule = iter.next();
            Map<String, String> map = new HashMap<>();
            // Priority is stored as text, for example "2".
            map.put("level", rule.getRule().getPriority().getPriority() + "");
            map.put("class", rule.getPackageName() + "." + rule.getClassName());
            map.put("method", rule.getMethodName());
            map.put("line", rule.getBeginLine() + "");
            map.put("desc", rule.getDescription());
            map.put("desc2", String.valueOf(rule.getRule().getDescription()).trim());
            map.put("name", rule.getRule().getName());
            // p3c 规则只收优先级 <= 2 的，其他规则收优先级 <= 4 的
            if (rule.getRule().getRuleClass().startsWith("com.alibaba.p3c") && rule.getRule().getPriority().getPriority() <= 2) {
                list.add(map);
            } else if (!rule.getRule().getRuleClass().startsWith("com.alibaba.p3c") && rule.getRule().getPriority().getPriority() <= 4) {
                list.add(map);
            }
        }
        return list;
    }

    /**
     * Checks one fixed source file under a fixed root and prints each violation map.
     */
    public static void main(String[] args) {
        List<Map<String, String>> list = BabaWarryYourCode.checkCode("F:\\Work-acme\\示例框架",
            "F:\\Work-acme\\示例框架\\acme-framework\\jeee-code\\src\\main\\java\\net\\roseboy\\jeee\\AppCode.java");
        for (Map<String, String> m : list) {
            System.out.println(m);
        }
    }
}
