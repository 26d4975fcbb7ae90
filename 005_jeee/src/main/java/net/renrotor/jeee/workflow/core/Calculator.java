/*
 * Evaluates an infix expression over numbers, quoted strings and true/false values and returns the
 * result as a string. fmtExpression first splits the text into tokens. execExpression then runs
 * them through a value stack and an operator stack. compareAndCalc reduces while the operator on
 * top binds at least as tightly as the incoming one, and directCalc unwinds back to the matching
 * "(" when ")" arrives. calc applies each binary operator, and every intermediate result goes back
 * onto the value stack as text.
 */
package net.renrotor.jeee.workflow.core;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 表达式计算
 */
public class Calculator {
    /**
     * 操作符优先级
     */
    private static final Map<String, Integer> OPT_PRIORITY_MAP = new HashMap<String, Integer>() {
        {
            // ")" never reaches the operator stack because execExpression hands it to directCalc.
            // "(" has priority 0, so any operator arriving over it gets a positive difference and
            // is pushed rather than reduced.
            put(")", 999);
            put("*", 400);
            put("/", 400);
            put("+", 300);
            put("-", 300);
            put(">", 200);
            put(">=", 200);
            put("<", 200);
            put("<=", 200);
            put("==", 200);
            put("!=", 200);
            put("&&", 100);
            put("||", 100);
            put("(", 0);
        }
    };

    /**
     * 执行表达式
     *
     * @param expression 表达式
     * @return 返回结果
     */
    public static String execExpression(String expression) {
        // The string form only tokenizes; all evaluation happens in the list overload.
        String result = execExpression(fmtExpression(expression));
        return result;
    }

    /**
     * 执行表达式
     *
     * @param expression 表达式
     * @return 返回结果
     */
    public static String execExpression(List<String> expression) {
        Stack<String> valueStack = new Stack<>();
        Stack<String> optStack = new Stack<>();
        for (String str : expression) {
            // Any token not in the priority map is treated as an operand, including numbers,
            // "true"/"false" and the contents of quoted strings.
            if (!OPT_PRIORITY_MAP.containsKey(str)) {
                valueStack.push(str);
                continue;
            }

            // The first operator is pushed without comparison because compareAndCalc needs a stack
            // top to peek at.
            if (optStack.empty()) {
                optStack.push(str);
                continue;
            }

            // "(" is tested before the priority comparison so that it is always pushed and never
            // triggers a reduction.
            if (str.equals("(")) {
                optStack.push(str);
                continue;
            }

            if (str.equals(")")) {
                directCalc(optStack, valueStack, true);
                continue;
            } else {
                compareAndCalc(optStack, valueStack, str);
                continue;
            }
        }
        // Operators still left on the stack are not applied here, so the result is only complete
        // when the whole expression is enclosed in parentheses, as in every sample in main. For
        // example, "(1+1==1-1)" reduces 1+1 to 2 when "==" arrives. The ")" then applies "-" to
        // give 0 and "==" to give "false".
        return valueStack.pop();
    }

    /**
     * 比较操作符优先级，并计算
     *
     * @param optStack   操作符栈
     * @param valueStack 值得栈
     * @param curOpt     当前的操作符
     */
    public static void compareAndCalc(Stack<String> optStack, Stack<String> valueStack, String curOpt) {
        String peekOpt = optStack.peek();
        int priority = getPriority(peekOpt, curOpt);
        // A result of zero also reduces, so operators of equal priority evaluate left to right:
        // 8-2-1 becomes 6-1, giving 5.
        if (priority <= 0) {
            //栈顶操作符优先级大于当前
            if (valueStack.size() < 2) {
                return;
            }
            //直接计算
            String opt = optStack.pop();
            String value2 = valueStack.pop();
            String value1 = valueStack.pop();
            String value = calc(opt, value1, value2);
            valueStack.push(value);

            // After one reduction the incoming operator is compared again with the new top, and is
            // pushed only when nothing tighter remains or the stack is empty.
            if (optStack.empty()) {
                optStack.push(curOpt);
            } else {
                compareAndCalc(optStack, valueStack, curOpt);
            }
        } else {
            //当前操作符优先级大于栈顶
            optStack.push(curOpt);
        }
    }

    /**
     * 直接计算到(
     *
     * @param optStack   操作符栈
     * @param valueStack 值得栈
     * @param isBracket  是否是括号
     */
    public static void directCalc(Stack<String> optStack, Stack<String> valueStack, boolean isBracket) {
        // The operator is popped before the operand count is checked.
        String opt = optStack.pop();
        if (valueStack.size() < 2) {
            return;
        }
        String value2 = valueStack.pop();
        String value1 = valueStack.pop();
        String value = calc(opt, value1, value2);
        valueStack.push(value);
        // In bracket mode, reduction repeats until "(" is on top, and that "(" is then discarded.
        // Otherwise the whole operator stack is drained.
        if (isBracket) {
            if ("(".equals(optStack.peek())) {
                optStack.pop();
            } else {
                directCalc(optStack, valueStack, isBracket);
            }
        } else {
            if (!optStack.empty()) {
                directCalc(optStack, valueStack, isBracket);
            }
        }
    }

    /**
     * 格式化表达式
     *
     * @param exp 表达式
     * @return 返回list
     */
    private static List<String> fmtExpression(String exp) {
        String opt = "+-*/=!><&|";
        exp = exp.replace(" ", "");
        // The leading comma gives lastChar a value on the first iteration; all leading commas are
        // stripped afterwards.
        StringBuffer expression = new StringBuffer(",");
        for (int i = 0; i < exp.length(); i++) {
            char c = exp.charAt(i);
            char lastChar = expression.charAt(expression.length() - 1);
            if (c == '(' || c == ')') {
                expression.append(",").append(c);
            } else if (c == '"' || c == '\'') {
                int endIndex = exp.indexOf(c, i + 1);
                expression.append(",").append(exp.substring(i + 1, endIndex));
                i = endIndex;
            } else if (opt.contains(String.valueOf(c))) {
                // Consecutive operator characters join into one token, which is how ">=", "==",
                // "&&" and "||" are formed.
                if (opt.contains(String.valueOf(lastChar))) {
                    expression.append(c);
                } else {
                    expression.append(",").append(c);
                }
            } else if (opt.contains(String.valueOf(lastChar)) || lastChar == '(' || lastChar == ')') {
                expression.append(",").append(c);
            } else {
                expression.append(c);
            }
        }
        while (expression.charAt(0) == ',') {
            expression.deleteCharAt(0);
        }
        // Arrays.asList returns a fixed-size list over the split array.
        List<String> list = Arrays.asList(expression.toString().split(","));
        return list;
    }

    /**
     * 对比两个操作符优先级
     *
     * @param opt1 操作符1
     * @param opt2 操作符2
     * @return 正数：opt2>opt1, 0:opt2==opt1, 负数：opt2<opt1
     */
    public static int getPriority(String opt1, String opt2) {
        // A positive result means opt2 binds tighter than opt1. For example, ("+", "*") gives
        // 400-300 = 100.
        int priority = OPT_PRIORITY_MAP.get(opt2) - OPT_PRIORITY_MAP.get(opt1);
        return priority;
    }

    /**
     * 计算
     *
     * @param opt    操作符
     * @param value1 值1
     * @param value2 值2
     * @return 计算结果
     */
    public static String calc(String opt, String value1, String value2) {
        // Equality compares text case-insensitively, not numeric value, so a division result such
        // as 5000.0000 does not equal 5000.
        if ("==".equals(opt)) {
            return String.valueOf(value1.equalsIgnoreCase(value2));
        }
        if ("!=".equals(opt) || "<>".equals(opt)) {
            return String.valueOf(!value1.equalsIgnoreCase(value2));
        }
        // Ordering comparisons parse both sides as BigDecimal, so 5000.0000 >= 5000 is true.
        if (">".equals(opt)) {
            BigDecimal a = new BigDecimal(value1);
            BigDecimal b = new BigDecimal(value2);
            return String.valueOf(a.compareTo(b) > 0);
        }
        if (">=".equals(opt)) {
            BigDecimal a = new BigDecimal(value1);
            BigDecimal b = new BigDecimal(value2);
            return String.valueOf(a.compareTo(b) >= 0);
        }
        if ("<".equals(opt)) {
            BigDecimal a = new BigDecimal(value1);
            BigDecimal b = new BigDecimal(value2);
            return String.valueOf(a.compareTo(b) < 0);
        }
        if ("<=".equals(opt)) {
            BigDecimal a = new BigDecimal(value1);
            BigDecimal b = new BigDecimal(value2);
            return String.valueOf(a.compareTo(b) <= 0);
        }
        if ("+".equals(opt)) {
            BigDecimal a = new BigDecimal(value1);
            BigDecimal b = new BigDecimal(value2);
            return String.valueOf(a.add(b));
        }
        if ("-".equals(opt)) {
            BigDecimal a = new BigDecimal(value1);
            BigDecimal b = new BigDecimal(value2);
            return String.valueOf(a.subtract(b));
        }
        if ("*".equals(opt)) {
            BigDecimal a = new BigDecimal(value1);
            BigDecimal b = new BigDecimal(value2);
            return String.valueOf(a.multiply(b));
        }
        if ("/".equals(opt)) {
            BigDecimal a = new BigDecimal(value1);
            BigDecimal b = new BigDecimal(value2);
            // Division keeps four decimal places with half-up rounding: 10/3 gives 3.3333 and
            // 10000/2 gives 5000.0000.
            return String.valueOf(a.divide(b, 4, BigDecimal.ROUND_HALF_UP));
        }
        if ("&&".equals(opt)) {
            // The result is true only when both sides are "true", ignoring case.
            return String.valueOf(value1.equalsIgnoreCase(value2) && value1.equalsIgnoreCase("true"));
        }
        if ("||".equals(opt)) {
            return String.valueOf(value1.equalsIgnoreCase("true") || value2.equalsIgnoreCase("true"));
        }
        // An operator not matched above yields "true".
        return "true";
    }

    public static void main(String[] args) {
        System.out.println(execExpression("((10000/2>=500*10))"));
        System.out.println(execExpression("((2000+1>=100000/2) || 1+1==1-1)"));
        System.out.println(execExpression("(1+1==1-1)"));
        System.out.println(execExpression("(2000+1>=100000/2)"));
        System.out.println(execExpression("(\"pa+=x/ss\"==\"pa+=x/ss\")"));
        System.out.println(execExpression("(\"\"==\"\")"));
        System.out.println(execExpression("((10000/2>=500*10) && ((2000+1>=100000/2) || 1+1==1-1) && \"\"==\"\")"));
        System.out.println(execExpression("((10000/2>=500*10) && ((2000+1>=100000/2) || 1+1==1-1) && \"pass\"==\"pass\")"));
        System.out.println(execExpression("((10000/2>=500*10) && ((2000+1>=100000/2) || 1+1==1-1) && \"pass\"==\"pass\")"));
    }

}
