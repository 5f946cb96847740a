/*
 * Gives policies a fixed name and identity-only equality, and builds a text description holding
 * the policy name plus a fixed priority of 5 and availability of true.
 */
package unnamed;

public abstract class DetectionPolicy
{
  /**
   * Returns the policy name.
   */
  public String getPolicyName()
  {
    return "outlier_detection_" + "experimental";
  }

  @Override
  public final boolean equals(Object other)
  {
    return this == other;
  }

  // Appends the priority and availability entries to the description chain by hand.
  @Override
  public final String toString()
  {
    // Each new node is linked after the node that helper.link points to, and then helper.link
    // moves onto it, so the entries come out in the order added: policy, priority, available.
    DescriptionBuilder helper = Describer.describe(this);
    helper.add("policy", getPolicyName());
    String priority = String.valueOf(5);
    DescriptionBuilder priorityNode = new TaggedNode((byte) 21, false);
    ((DescriptionBuilder) helper.link).link = priorityNode;
    helper.link = priorityNode;
    priorityNode.value = priority;
    priorityNode.name = "priority";
    String available = String.valueOf(true);
    DescriptionBuilder availableNode = new TaggedNode((byte) 21, false);
    ((DescriptionBuilder) helper.link).link = availableNode;
    helper.link = availableNode;
    availableNode.value = available;
    availableNode.name = "available";
    return helper.toString();
  }
}
