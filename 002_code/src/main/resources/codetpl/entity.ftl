package ${package}.entity;

<#list fieldList as f>
<#if f.javaType == "BigDecimal"><#assign hasBigDecimal = true></#if>
<#if f.javaType == "BigInteger"><#assign hasBigInteger = true></#if>
<#if f.javaType == "Date"><#assign hasDate = true></#if>
</#list>
<#if hasBigDecimal??>
import java.math.BigDecimal;
</#if>
<#if hasBigInteger??>
import java.math.BigInteger;
</#if>
<#if hasDate??>
import java.util.Date;
</#if>
<#if hasBigDecimal?? || hasBigInteger?? || hasDate??>

</#if>
import net.renrotor.jeee.core.annotation.JeeeCol;
import net.renrotor.jeee.core.annotation.JeeeTable;
import net.renrotor.jeee.core.common.BaseJeeeEntity;

/**
 * ${classDesc}
 */
@JeeeTable("${table}")
public class ${className} extends BaseJeeeEntity<${className}> {
	private static final long serialVersionUID = 1L;

<#list fieldList as f>
<#if f.memo?has_content>
	/**
	 * ${f.memo}
	 */
</#if>
	@JeeeCol<#if f.where?has_content>(${f.where})</#if> private ${f.javaType} ${f.javaName};
</#list>
<#list fieldList as f>

	public ${f.javaType} get${f.javaName?cap_first}() {
		return ${f.javaName};
	}

	public void set${f.javaName?cap_first}(${f.javaType} ${f.javaName}) {
		this.${f.javaName} = ${f.javaName};
	}
</#list>
}
