/*
 * Interprets a workflow step's list of YAML nodes and returns the target of the selected goto, or
 * null. The passes run in order: a goto before any if wins outright; leaf listener and call nodes
 * before the first if run unless test is set. Otherwise the first if/elseif/else branch whose
 * expression is true after ${var} substitution supplies the goto. Failing that, the first goto
 * after the if chain is used, and listener and call nodes after the chain run last. Keys are
 * trimmed and matched case-insensitively.
 */
package net.renrotor.jeee.workflow.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.renrotor.jeee.core.util.ExceptionUtils;
import net.renrotor.jeee.workflow.entity.Task;
import net.renrotor.jeee.workflow.utils.YmlNode;

import org.springframework.util.StringUtils;

/**
 * 流程解释器
 */
public class Interpreter {
    /**
     * 执行yml节点
     *
     * @param task  流程任务
     * @param ifs   节点
     * @param vars  变量
     * @param test  是否是测试
     * @return 返回goto节点
     */
    public static String run(Task task, List<YmlNode> ifs, Map<String, Object> vars, boolean test) {
        if (ifs == null) {
            return null;
        }

        //找到一级goto节点
        String gotos = null;
        // Scanning stops at the first if key, so only a goto placed before the conditions counts
        // here.
        for (YmlNode node : ifs) {
            String key = node.getKey().toLowerCase().trim();
            if (key.startsWith("if")) {
                break;
            }
            if (key.startsWith("goto")) {
                gotos = node.getValue();
                break;
            }
        }
        //首先执行表达式外的listener和call
        if (!test) {
            for (YmlNode node : ifs) {
                String key = node.getKey().toLowerCase().trim();
                if (key.startsWith("if")) {
                    break;
                }
                // Only leaf nodes run here; a listener or call node with children is skipped.
                if (key.startsWith("listener") && !node.hasChilds()) {
                    ListenerRunner.run(task, vars, node.getValue(), "task-run");
                }
                if (key.startsWith("call") && !node.hasChilds()) {
                    FunctionRunner.run(task, vars, node.getValue());
                }
            }
        }

        //找到满足的表达式的节点下goto
        if (StringUtils.isEmpty(gotos)) {
            for (YmlNode node : ifs) {
                String key = node.getKey().toLowerCase().trim();
                if (!key.equals("else") && !key.startsWith("if") && !key.startsWith("elseif") && !key.startsWith("else if") && !key.startsWith("else-if")) {
                    continue;
                }
                //计算表达式，判断节点下是否有goto节点
                String expValue = "false";
                String expression = node.getValue();
                if (!StringUtils.isEmpty(expression)) {
                    expression = compileVars(expression, vars);
                    expValue = Calculator.execExpression(expression);
                }
                // The first true branch wins, and its goto child supplies the target.
                if ("true".equalsIgnoreCase(expValue) || key.equals("else")) {
                    gotos = node.getChildNotNull("goto").getValue();
                    //执行表达式true节点内的listener和call
                    if (!test) {
                        for (YmlNode child : node.getChilds()) {
                            String childKey = child.getKey().toLowerCase().trim();
                            if (childKey.startsWith("listener")) {
                                ListenerRunner.run(task, vars, child.getValue(), "task-iftrue");
                            }
                            if (childKey.startsWith("call")) {
                                FunctionRunner.run(task, vars, child.getValue());
                            }
                        }
                    }
                    break;
                }
            }
        }

        //表达式都不满足
        //找到所有if-else(不包括if)之后的节点，找到第一个goto节点
        if (StringUtils.isEmpty(gotos)) {
            boolean afterIf = false;
            for (YmlNode node : ifs) {
                String key = node.getKey().toLowerCase().trim();
                // Unlike the earlier passes, plain "if" must match exactly here. An "else" key
                // neither sets nor clears afterIf.
                if (key.equals("if") || key.startsWith("elseif") || key.startsWith("else if") || key.startsWith("else-if")) {
                    afterIf = true;
                    continue;
                }
                if (afterIf && key.startsWith("goto")) {
                    gotos = node.getValue();
                    break;
                }
            }
        }

        //表达式都不满足
        //找到所有if-else(不包括if)之后的节点，执行listener和call
        if (!test) {
            // This pass runs whenever test is false, even if a branch already matched.
            boolean afterIf = false;
            for (YmlNode node : ifs) {
                String key = node.getKey().toLowerCase().trim();
                if (key.equals("if") || key.startsWith("elseif") || key.startsWith("else if") || key.startsWith("else-if")) {
                    afterIf = true;
                    continue;
                }
                if (afterIf && key.startsWith("listener")) {
                    ListenerRunner.run(task, vars, node.getValue(), "task-run");
                }
                if (afterIf && key.startsWith("call")) {
                    FunctionRunner.run(task, vars, node.getValue());
                }
            }
        }
        return gotos;
    }


    /**
     * 替换表达式中的变量为变量
     *
     * @param exp  带变量的表达式
     * @param vars 变量
     * @return 返回替换后的表达式
     */
    private static String compileVars(String exp, Map<String, Object> vars) {
        if (vars == null) {
            vars = new HashMap<>();
        }
        String expression = exp;
        // The non-greedy group stops each match at the first "}", so "${a}+${b}" yields two names.
        Pattern p = Pattern.compile("\\$\\{(.*?)\\}");
        Matcher m = p.matcher(expression);
        String name = "";
        String value = "";
        while (m.find()) {
            name = m.group();
            // String.valueOf turns a missing variable into "null", so an absent variable, or one
            // whose value prints as "null", throws. With amount=250, "(${amount}>100)" becomes
            // "(250>100)".
            value = String.valueOf(vars.get(name.replace("$", "").replace("{", "").replace("}", "")));
            if (value == null || "null".equalsIgnoreCase(value)) {
                ExceptionUtils.throwProjectException("流程变量" + name + "不存在");
            }
            expression = expression.replace(name, value);
        }
        return expression;
    }
}
