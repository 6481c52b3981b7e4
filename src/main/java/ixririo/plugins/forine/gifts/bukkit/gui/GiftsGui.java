/*
 * Builds a six-row chest menu for one player with three sections: daily rank gifts, vote rewards,
 * and an extra row holding the 10K case. The constructor loads gift and vote data on async tasks.
 * After each load succeeds, it starts a repeating task that fully redraws that section every 20
 * ticks. If a load fails, the inventory is closed and an error message is sent. The extra row is
 * drawn once at construction and again on each Forine10KStatusUpdatedEvent. onClose marks the menu
 * closed, unregisters the listener and cancels both repeating tasks.
 */
package ixririo.plugins.forine.gifts.bukkit.gui;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

import ixririo.plugins.commons.ItemUtils;
import ixririo.plugins.commons.Rand;
import ixririo.plugins.commons.Sched;
import ixririo.plugins.commons.Utils;
import ixririo.plugins.commons.gui.Gui;
import ixririo.plugins.forine.cases.Forine10KCase;
import ixririo.plugins.forine.cases.ForineCases;
import ixririo.plugins.forine.cases.events.Forine10KStatusUpdatedEvent;
import ixririo.plugins.forine.eco.bukkit.data.BalanceType;
import ixririo.plugins.forine.eco.bukkit.data.PlayerBalance;
import ixririo.plugins.forine.eco.bukkit.data.database.EcoDatabase;
import ixririo.plugins.forine.exp.bukkit.data.ExpDatabase;
import ixririo.plugins.forine.exp.bukkit.data.PlayerExp;
import ixririo.plugins.forine.gifts.bukkit.ForineGifts;
import ixririo.plugins.forine.gifts.bukkit.data.GiftRank;
import ixririo.plugins.forine.gifts.bukkit.data.gifts.GiftsDatabase;
import ixririo.plugins.forine.gifts.bukkit.data.gifts.PlayerGifts;
import ixririo.plugins.forine.gifts.bukkit.data.votes.PlayerVotes;
import ixririo.plugins.forine.gifts.bukkit.data.votes.VotesDatabase;

public class GiftsGui extends Gui {
	private PlayerGifts gifts;
	private PlayerVotes votes;

	/**
	 * A null set tells the next draw call to redraw every slot of its section and start a fresh
	 * set. A non-null set limits the redraw to the ranks or vote indexes it holds. The repeating
	 * tasks null these sets before each draw.
	 */
	private Set<GiftRank> redrawableGifts;
	private Set<Integer> redrawableVotes;

	/**
	 * Task ids are written on the async loader threads and read by onClose, hence volatile. They
	 * stay zero until the matching task has been started.
	 */
	private volatile int giftsTask;
	private volatile int votesTask;
	/**
	 * The loaders read this flag after starting their task. A close that happens while data is
	 * still loading therefore still cancels the task that starts afterwards.
	 */
	private volatile boolean closed;

	private Listener statusListener;

	public GiftsGui(Player player) {
		super(player, "Подарки", 6);

		Sched.async(() -> {
			gifts = GiftsDatabase.getGifts(player.getUniqueId(), player.getName());

			if (gifts == null) {
				Sched.sync(() -> {
					player.closeInventory();
					player.sendMessage("§cПроизошла ошибка, попробуйте ещё раз");
				});

				return;
			}

			// A full redraw runs every 20 ticks (about one second) so the countdown lore stays
			// current. The task id is kept so onClose can cancel it; after a close during the
			// load, the task is cancelled here.
			giftsTask = Sched.repeat(() -> {
				this.redrawableGifts = null;
				this.drawGifts();
			}, 20L);

			if (closed) {
				Sched.cancel(giftsTask);
			}
		});

		Sched.async(() -> {
			votes = VotesDatabase.getVotes(player.getUniqueId(), player.getName());

			if (votes == null) {
				Sched.sync(() -> {
					player.closeInventory();
					player.sendMessage("§cПроизошла ошибка, попробуйте ещё раз");
				});

				return;
			}

			votesTask = Sched.repeat(() -> {
				this.redrawableVotes = null;
				this.drawVotes();
			}, 20L);

			if (closed) {
				Sched.cancel(votesTask);
			}
		});

		// The listener is registered per GUI instance and refreshes the extra row whenever the 10K
		// case status changes, until onClose unregisters it.
		Bukkit.getPluginManager().registerEvents(statusListener = new Listener() {
			@EventHandler
			public void onForine10KStatusUpdated(Forine10KStatusUpdatedEvent e) {
				drawExtra();
			}
		}, ForineGifts.getInstance());

		drawExtra();
	}

	/**
	 * Draws one slot per GiftRank in enum order, starting at toSlot(1,1). A player without the
	 * rank's permission sees a locked icon naming the service to buy. An opened rank shows a
	 * countdown to the next reset and is recorded in redrawableGifts. A rank that is not yet
	 * opened gets a clickable claim icon.
	 */
	private void drawGifts() {
		boolean redrawFully = this.redrawableGifts == null;

		if (redrawFully) {
			this.redrawableGifts = new HashSet<>();
		}

		int slot = toSlot(1, 1);

		for (GiftRank rank : GiftRank.values()) {
			if (redrawFully || redrawableGifts.contains(rank)) {
				if (player.hasPermission("forine." + rank.name().toLowerCase())) {
					if (gifts.getOpened().contains(rank)) {
						redrawableGifts.add(rank);

						this.add(ItemUtils.getItem(Material.MINECART, "§c" + "Недоступно", new String[] {
								"§7Вы уже получили эту награду",
								"§7До получения новой награды §f" + ForineGifts.remainsBeforeRecalc(),
						}), slot, null);
					} else {
						ItemStack icon = ItemUtils.getItem(Material.STORAGE_MINECART, "§e" + "Получить награду", new String[] {
								"§7Нажмите, чтобы получить",
								"§7 - " + rank.exp + " опыта",
								"§7 - " + rank.coins + " монет на каждой миниигре",
						});

						// When rank.cases is zero, the lore line is omitted; the give loop further
						// down then runs zero times.
						if (rank.cases != 0) {
							icon = ItemUtils.appendLore(icon, new String[] {
								"§7 - " + rank.cases + " сундук удачи"
							});
						}

						// The rank is marked opened and saved first, before the rewards are
						// granted on an async task. The rank is then added to the set and
						// drawGifts is called with that set non-null. Only this rank's slot and
						// the others already in the set are redrawn, and this slot now takes the
						// opened branch.
						this.add(icon, slot, (event) -> {
							gifts.getOpened().add(rank);

							GiftsDatabase.saveGifts(gifts);

							Sched.async(() -> {
								PlayerExp exp = ExpDatabase.getExp(player.getUniqueId(), player.getName());

								if (exp != null) {
									exp.giveExp(rank.exp, null);
									exp.save();
								}

								PlayerBalance balance = EcoDatabase.loadSync(player.getUniqueId(), player.getName());

								if (balance != null) {
									// The same rank.coins amount is credited once per BalanceType.
									// For example, 100 coins with three balance types adds 100 to
									// each of the three.
									for (BalanceType type : BalanceType.values()) {
										balance.giveUnboosted(type, rank.coins);
									}

									balance.save();
								}

								for (int i = 0; i < rank.cases; i++) {
									ForineCases.getInstance().giveCaseAsync(player, ForineCases.getDefaultType());
								}

								player.sendMessage("§aВы получили свой подарок! Получить ещё один можно завтра.");
							});

							redrawableGifts.add(rank);

							this.drawGifts();
						});
					}
				} else {
					this.add(ItemUtils.getItem(Material.MINECART, "§c" + "Недоступно", new String[] {
						"§7Для получения этой награды",
						"§7приобретите услугу §f" + rank.displayName,
					}), slot);
				}
			}

			// The slot advances even when a rank is skipped in a partial redraw, so each rank
			// keeps a fixed slot. The third rank, for example, is always at toSlot(1,1) + 2.
			slot++;
		}
	}

	/**
	 * Draws one slot per entry of votes.getVotes(), starting at toSlot(2,4). Each entry's status
	 * and cooldown select one of four icons: a cooldown, a claim, a vote link, or a taken
	 * cooldown.
	 */
	private void drawVotes() {
		boolean redrawFully = this.redrawableVotes == null;

		if (redrawFully) {
			this.redrawableVotes = new HashSet<>();
		}

		int slot = toSlot(2, 4);

		int[] statuses = votes.getVotes();

		for (int i = 0; i < statuses.length; i++) {
			if (redrawFully || redrawableVotes.contains(i)) {
				int index = i;
				int status = statuses[i];

				// This check must come before the plain NOT_VOTED branch, or an unvoted index
				// still on cooldown would show a vote link. For a timestamp set one hour ago,
				// remains = 86,400,000 − 3,600,000 = 82,800,000 ms, which periodToString then
				// formats.
				if (status == PlayerVotes.NOT_VOTED && !votes.canVoteAgain(i)) {
					long remains = votes.getTimestamps().get(i) + TimeUnit.DAYS.toMillis(1L) - System.currentTimeMillis();

					this.add(ItemUtils.getItem(Material.MINECART, "§f" + "Награда получена", new String[] {
							"§7Снова проголосовать",
							"§7можно через §f" + ForineGifts.periodToString(remains),
					}), slot);
				} else if (status == PlayerVotes.VOTED) {
					ItemStack icon = ItemUtils.getItem(Material.STORAGE_MINECART, "§e" + "Нажми чтобы получить подарок", new String[] {
							"§7Вы получите 1000 опыта",
					});

					// When the counter reads 4, this claim overflows it and brings the chest.
					if (votes.getCaseCounter() == 4) {
						icon = ItemUtils.appendLore(icon, new String[] {
							"§7и один сундук удачи",
						});
					} else {
						// For example, a counter of 2 gives 3 remaining votes, worded by
						// numeralInCase with the matching plural form.
						int remains = 5 - votes.getCaseCounter();

						icon = ItemUtils.appendLore(icon, new String[] {
							"§7Проголосуйте еще " + Utils.numeralInCase(remains, "раз", "раза", "раз") + ",",
							"§7чтобы получить сундук удачи",
						});
					}

					// The status becomes TAKEN before saving, so the redraw of this index at the
					// end falls into the TAKEN branch. The case callback picks the default case
					// type or "new" with equal chance through nextBoolean. The 1000 experience is
					// granted later on an async task.
					this.add(icon, slot, (event) -> {
						votes.setVoteStatus(index, PlayerVotes.TAKEN);

						votes.incCaseCounter(() -> {
							String type = Rand.om.nextBoolean() ? ForineCases.getDefaultType() : "new";

							ForineCases.getInstance().giveCaseAsync(player, type);
							player.sendMessage("§aВы получили сундук удачи за все 5 голосований!");
						});

						VotesDatabase.saveVotes(votes);

						Sched.async(() -> {
							PlayerExp exp = ExpDatabase.getExp(player.getUniqueId(), player.getName());

							if (exp != null) {
								exp.giveExp(1000, null);
								ExpDatabase.saveExp(exp);
							}
						});

						redrawableVotes.add(index);
						this.drawVotes();
					});
				} else if (status == PlayerVotes.NOT_VOTED) {
					// Each index reads its own config key: index 0 reads voteLinks.l0, index 1
					// reads voteLinks.l1, and so on.
					String link = ForineGifts.getInstance().getConfig().getString("voteLinks.l" + i);

					ItemStack icon = ItemUtils.getItem(Material.EXPLOSIVE_MINECART, "§c" + "Нажми, чтобы проголосовать за сервер", new String[] {
						"§7Вы сегодня голосовали §e" + Utils.numeralInCase(votes.getVotedCount(), "раз", "раза", "раз"),
						"§7За каждый голос вы получите 1000 опыта",
					});

					// The case-progress lore is shown only while the voted count differs from
					// VOTES_COUNT.
					if (votes.getVotedCount() != PlayerVotes.VOTES_COUNT) {
						int remains = 5 - votes.getCaseCounter();

						icon = ItemUtils.appendLore(icon, new String[] {
								"§7Проголосуйте §f" + Utils.numeralInCase(remains, "раз", "раза", "раз") + "§7, чтобы получить сундук удачи",
						});
					}

					this.add(icon, slot, (event) -> {
						player.closeInventory();
						player.sendMessage(
							"§8■■■■■■■■■■■■■■■■■■■■■■■■■■■■\n" +
								"§eНажмите чтобы проголосовать за сервер: §b" + link + "\n" +
								"§8■■■■■■■■■■■■■■■■■■■■■■■■■■■■"
						);
					});
				} else if (status == PlayerVotes.TAKEN) {
					Long time = votes.getTimestamps().get(i);

					// If a TAKEN entry has no timestamp, the day-long cooldown starts now. That
					// timestamp is saved asynchronously so later redraws count from the same
					// moment.
					if (time == null) {
						votes.getTimestamps().put(i, time = System.currentTimeMillis());

						Sched.async(() -> VotesDatabase.saveVotes(votes));
					}

					long remains = time + TimeUnit.DAYS.toMillis(1L) - System.currentTimeMillis();

					this.add(ItemUtils.getItem(Material.MINECART, "§f" + "Награда получена", new String[] {
							"§7Снова проголосовать",
							"§7можно через §f" + ForineGifts.periodToString(remains),
					}), slot);
				} else {
					// An unknown status draws nothing, so the slot keeps whatever item it held
					// before.
					System.err.println("Invalid vote status #" + index + " in " + votes);
				}
			}

			slot++;
		}
	}

	/**
	 * Fills the slots from toSlot(3,2) through toSlot(5,2), inclusive, with "coming soon"
	 * placeholders. If the 10K case is enabled, eligibility is checked on an async task. The
	 * toSlot(4,2) slot is then set on the main thread, either to a claim head or to an "already
	 * received" icon.
	 */
	private void drawExtra() {
		for(int slot = toSlot(3, 2); slot <= toSlot(5, 2); slot++) {
			this.add(ItemUtils.getItem(Material.MINECART, "§c" + "Скоро", new String[] {
					"§7Скоро будет доступно,",
					"§7мы работаем над этим!",
			}), slot);
		}

		if (Forine10KCase.isEnabled()) {
			Sched.async(() -> {
				boolean canReceive = Forine10KCase.checkGivenSync(player);

				// Prevents the case from being given twice on repeated clicks
				AtomicBoolean lock = new AtomicBoolean(true);

				Sched.sync(() -> {
					if (canReceive) {
						String tex = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjZmZWI3NjFiMmY1OWZhYmU1Y2MzY2M4MmE5MzRiNTM0ZWE5OWVkYjkxMzJjY2RhOWY0ODRiZDU5ODZkNyJ9fX0=";

						this.add(ItemUtils.assignTexture(ItemUtils.getItem(Material.SKULL_ITEM, 3, "§e" + "Получить §6" + "Кейс server.example", new String[] {
							"§7После получения его",
							"§7можно будет открыть",
							"§7в сундуке удачи",
						}), tex), toSlot(4, 2), event -> {
							Sched.async(() -> {
								if (lock.get()) {
									if (Forine10KCase.setGivenSync(player)) {
										lock.set(false);

										ForineCases.getInstance().giveCaseSync(player, "forine10k", 1);

										player.sendMessage("§aВы получили свой кейс! §7Откройте его в сундуке удачи.");

										// The redraw goes back to the main thread, and it re-runs
										// the eligibility check so the slot shows its new state.
										Sched.sync(this::drawExtra);
									}
								}
							});
						});
					} else {
						this.add(ItemUtils.getItem(Material.MINECART, "§6Кейс server.example §eуже получен", new String[] {
							"§7Вы можете открыть его",
							"§7через сундук удачи",
						}), toSlot(4, 2));
					}
				});
			});
		}
	}

	@Override
	protected void onClose() {
		closed = true;
		HandlerList.unregisterAll(statusListener);
		Sched.cancel(votesTask);
		Sched.cancel(giftsTask);
	}
}
