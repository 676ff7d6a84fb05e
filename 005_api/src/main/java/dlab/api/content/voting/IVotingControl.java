package dlab.api.content.voting;

import dlab.api.content.ocm.IgnoredContent;

import java.util.List;

/**
 * Encapsulation of a voting system to any object.
 */
public interface IVotingControl {

  /**
   * All votes recorded on this object; not mapped as stored content.
   */
  @IgnoredContent
  List<String> getVotings();

  @IgnoredContent
  boolean hasVoting();

  @IgnoredContent
  void giveVote();

  @IgnoredContent
  void removeVote();
}
