/*
 * Holds one private secId string, with no constructor, accessors or other members defined.
 */
package lu.jalvinor.phone.bean;

/**
 * 课程下的分集测试类
 */
public class LeafBean {
    private String secId;
}
