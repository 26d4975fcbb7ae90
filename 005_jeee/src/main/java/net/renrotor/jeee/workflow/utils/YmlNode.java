/*
 * Parses a subset of YAML indentation syntax into a tree of nodes and writes the tree back out as
 * YAML text. A constructor gets lines, either from a file via readYmlFile or as given, may strip a
 * common indent, and hands them to constract. constract turns each key line into a node, takes its
 * level from level(), and hangs it under the newest node one level up through addChild. Children
 * live in an insertion-ordered map keyed by key, which the lookup helpers read and toYmlString
 * walks recursively. Comment lines and trailing " #" text become the memo of the node that follows
 * or holds them.
 */
package net.renrotor.jeee.workflow.utils;

import com.alibaba.druid.util.StringUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.renrotor.jeee.core.common.JeeeFoundation;
import net.renrotor.jeee.core.util.JsonUtils;

/**
 * Yml配置文件解析（简单解析）
 *
 * @fileName net.renrotor.jeee.workflow.utils.YmlNode
 */
public class YmlNode extends JeeeFoundation {
    /**
     * 键值,如name/id/list等
     */
    private String key = null;
    /**
     * 值,如:key:that's value
     */
    private String value = null;
    /**
     * 树的层级,0为最顶层(第一层),后面依次递增
     */
    private Integer level = null;
    /**
     * 所在行,从1开始记数
     */
    private Integer line = null;

    /**
     * 备注信息
     */
    private String memo = null;
    /**
     * 子节点
     */
    private LinkedHashMap<String, YmlNode> nodes = new LinkedHashMap<>();

    public YmlNode() {

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getLine() {
        return line;
    }

    public void setLine(Integer line) {
        this.line = line;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public LinkedHashMap<String, YmlNode> getNodes() {
        return nodes;
    }

    /**
     * Stores the given map itself, so later changes made through that map show up in this node's
     * children.
     */
    public void setNodes(LinkedHashMap<String, YmlNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * Reads the file as UTF-8 lines; a missing file or a read error gives an empty list and so a
     * root with no children.
     */
    public YmlNode(File file) {
        List<String> yml = readYmlFile(file, "utf-8");
        constract(yml, 0);
    }

    /**
     * Parses the lines as given: top-level keys must start in column 0, since no indent is
     * stripped here.
     */
    public YmlNode(List<String> yml) {
        constract(yml, 0);
    }

    /**
     * For a fragment cut from deeper in a document: the leading spaces of the first non-comment
     * line are removed from every line long enough to have them, so that line parses as level 0,
     * and baseLevel is then added back to every level. E.g. lines indented by 4 spaces with
     * baseLevel 2 lose the indent, and their top nodes get level 2.
     */
    public YmlNode(List<String> yml, Integer baseLevel) {
        int space = 0;
        String fisrtLine = "";

        //找到首行
        for (String s : yml) {
            // Only a line whose trimmed text starts with # is passed over, so a blank first line
            // is chosen and leaves space at 0.
            if (!s.trim().startsWith("#")) {
                fisrtLine = s;
                break;
            }
        }

        for (int i = 0; i < fisrtLine.length(); i++) {
            if (fisrtLine.charAt(i) != ' ') {
                space = i;
                break;
            }
        }

        List<String> ymls = new ArrayList<>();
        for (String s : yml) {
            // Lines shorter than the indent, such as blank ones, are kept unchanged rather than
            // cut.
            if (s.length() >= space) {
                s = s.substring(space);
            }
            ymls.add(s);
        }

        constract(ymls, baseLevel);
    }

    public YmlNode(String key, String value, Integer level, Integer line, String memo) {
        this.key = key;
        this.value = value;
        this.level = level;
        this.line = line;
        this.memo = memo;
    }

    /**
     * Builds the tree in two passes: first each key line becomes a flat node with its absolute
     * level, its 1-based line number and its memo; then the nodes are attached in file order. This
     * object is the parent of the top-level nodes and takes the key root.
     */
    private void constract(List<String> yml, int baseLevel) {
        key = "root";
        List<YmlNode> allNodes = new ArrayList<>();

        int max_level = 0;

        String memo = null;
        for (int i = 0; i < yml.size(); i++) {
            String line = yml.get(i);

            //注释行,记为下一节点的备注
            if (line.startsWith("#")) {
                memo = line.substring(1);
                continue;
            }
            //空值
            if (line.length() == 0 || !line.contains(":")) {
                continue;
            }

            // Only the piece after the first colon, up to any second colon, becomes the value; a
            // line ending in a colon splits into one element and gets a null value, as a parent
            // key does.
            String[] params = line.split(":");
            String value = (params.length > 1) ? params[1].trim() : null;

            //记下注释信息
            if (value != null && value.contains(" #")) {
                int memoIndex = value.indexOf("#");
                memo = StringUtils.isEmpty(memo) ? value.substring(memoIndex + 1) : memo;
                value = value.substring(0, memoIndex).trim();
            }

            // The level is the halved indent plus baseLevel, and the line number is i + 1,
            // counting from 1.
            YmlNode node = new YmlNode(params[0].trim(), value, baseLevel + level(line), i + 1, memo);
            memo = null;

            allNodes.add(node);
            if (node.getLevel() > max_level) {
                max_level = node.getLevel();
            }
            max_level -= baseLevel;
        }

        // At index level - baseLevel, lastNodes holds the newest node seen at each relative level.
        // add(index, node) inserts rather than replaces, so older entries shift right and the
        // newest stays at its level's index. E.g. a(0), b(1), c(1), d(0), e(1): lastNodes ends as
        // [d, a, c, b], and e finds d at index 0. A first node above relative level 0 finds the
        // list empty, and get throws IndexOutOfBoundsException.
        List<YmlNode> lastNodes = new ArrayList<>(max_level + 1);
        for (YmlNode node : allNodes) {
            if (node.level - baseLevel == 0) {
                addChild(node);
            } else {
                lastNodes.get(node.level - 1 - baseLevel).addChild(node);
            }
            lastNodes.add(node.level - baseLevel, node);
        }

        lastNodes.clear();
    }

    /**
     * 获取当前行的层级
     *
     * @param s 当前行
     * @return 返回获取到的层级,从0起
     */
    private int level(String s) {
        // Counts leading spaces and halves them, two spaces per level: "    name: x" has 4 spaces
        // and gives level 2. An odd count rounds down. A line of only spaces returns the raw
        // count, but constract never passes one because such a line has no colon.
        if (s == null) {
            return 0;
        }
        int level = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != ' ') {
                return level / 2;
            }
            level++;
        }
        return level;
    }


    /**
     * 读取.yml文件，解析成List
     *
     * @param file     文件
     * @param encoding 编码
     * @return 返回List
     */
    private List<String> readYmlFile(File file, String encoding) {
        List<String> list = new ArrayList<>();

        try {
            // A null, missing or non-regular file yields an empty list instead of an error; any
            // exception while reading is printed, and the lines read so far are returned.
            if ((file != null) && (file.isFile()) && (file.exists())) {
                InputStreamReader read;
                read = new InputStreamReader(new FileInputStream(file), encoding);
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    list.add(lineTxt);
                }
                read.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * 添加子节点
     *
     * @param node 节点
     */
    public void addChild(YmlNode node) {
        // Keyed by the node's key: a sibling with the same key replaces the earlier node but keeps
        // that key's first position in the order.
        this.nodes.put(node.key, node);
    }

    /**
     * 获取子节点
     */
    @JsonIgnore
    public YmlNode getChild(String key) {
        return this.nodes.get(key);
    }

    @JsonIgnore
    public YmlNode getChildNotNull(String key) {
        YmlNode node = this.nodes.get(key);
        if (node == null) {
            node = new YmlNode(null, null, null, null, null);
        }
        return node;
    }

    @JsonIgnore
    public List<YmlNode> getChilds() {
        List<YmlNode> list = new ArrayList<>();
        list.addAll(this.nodes.values());
        return list;
    }


    public boolean hasChilds() {
        return this.nodes.size() > 0;
    }

    public boolean hasChild(String key) {
        return this.nodes.containsKey(key);
    }


    /**
     * -1 keeps each node's stored level for the indent. Only descendants are printed, so a parsed
     * root's "root" key never appears.
     */
    public String toYmlString(){
        return  toYmlString(-1);
    }
    /**
     * 生成Yml文本
     */
    public String toYmlString(int level) {

        StringBuffer sb = new StringBuffer();

        for (YmlNode node : this.getChilds()) {
            if (level > -1) {
                node.setLevel(level);
            }
            String space = "                                             ".substring(0, node.getLevel() * 2);
            if (node.getLevel() == 0 && node.hasChilds()) {
                sb.append("\r\n");
            }

            //注释
            if (!StringUtils.isEmpty(node.getMemo())) {
                sb.append(space).append("#").append(node.getMemo()).append("\r\n");
            }
            sb.append(space);

            sb.append(node.getKey()).append(": ").append((node.getValue() == null ? "" : node.getValue()));
            sb.append("\r\n");
            if (node.hasChilds()) {
                // -1 is passed down unchanged so stored levels stay in use; otherwise the depth
                // grows by one per step.
                sb.append(node.toYmlString((level == -1) ? level : level + 1));
            }

        }

        return sb.toString();
    }


    @Override
    public String toString() {
        return "YmlNode{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", level=" + level +
                ", line=" + line +
                ", memo='" + memo + '\'' +
                ", nodes=" + nodes.size() +
                '}';
    }

    /**
     * Parses a fixed local file, prints it as JSON, decodes that JSON back into a YmlNode and
     * prints nested lookups from both the parsed and the decoded tree.
     */
    public static void main(String[] args) {
        File file = new File("F:\\work\\demo-framework\\jeee-workflow\\target\\classes\\btflow-test1.yml");
        YmlNode root = new YmlNode(file);

        String json = JsonUtils.toJson(root);
        System.out.println(json);
        YmlNode node = (YmlNode) JsonUtils.decode(json, YmlNode.class);
        json = JsonUtils.toJson(root);
        System.out.println(json);

        System.out.println(root.getChild("task1").getMemo());
        System.out.println(root.getChild("task1").getChild("pass").getChild("elseif").getValue());
        System.out.println(node.getChild("task1").getChild("pass").getChild("elseif").getValue());
    }
}
