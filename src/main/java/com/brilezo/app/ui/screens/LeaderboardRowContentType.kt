package com.brilezo.app.ui.screens


/** Content type of each leaderboard row: reads the player and gives no content type. */
class LeaderboardRowContentType(
  private val items: List<LeaderboardPlayer>,
  ) : (Int) -> Any? {
  /**
   * A null content type puts every row in one shared reuse pool.
   */
  public override fun invoke(index: Int): Any? {
    items[index]
    return null
  }
}
