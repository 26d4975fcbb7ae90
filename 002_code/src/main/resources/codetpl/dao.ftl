package ${package}.dao;

import ${package}.entity.${className};
import net.renrotor.jeee.core.common.JeeeDao;

/**
 * ${classDesc}
 */
public interface ${className}Dao extends JeeeDao<${className}> {
}
